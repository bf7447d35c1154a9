package com.unity3d.player;

/**
 * Stand-in for the Unity engine: a message for the game is printed, as the game would receive it.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[game] " + gameObject + "." + method + " " + message);
    }
}
