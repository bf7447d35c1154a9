/*
 * Memberless marker type; SdkFacade sets an empty instance before showing the policy.
 */
package app.core;

public interface PolicyAcknowledgement {

}
