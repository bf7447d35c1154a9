/*
 * Builds content URIs for a preferences provider. The constructor captures a base root and a
 * backup root from ProviderUris. Each UriBuilder made by newBuilder picks one of those roots,
 * appends up to two path segments and can add a backup query flag. Creating a builder also swaps
 * the provider's shared context for its application context.
 */
package com.galtenor.lebian.preferences.provider;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.galtenor.lebian.preferences.model.Backup;

class PreferencesUriProvider {

    private final Uri baseUri;
    private final Uri backupUri;
    private Context context;

    public PreferencesUriProvider(Context context) {
        this.context = context;
        baseUri = ProviderUris.getBaseUri(context);
        backupUri = ProviderUris.getBackupUri(context);
    }

    public UriBuilder newBuilder(){
        return new UriBuilder(context);
    }

    public Uri getBaseUri() {
        return baseUri;
    }

    public final class UriBuilder {
        private boolean backup;
        private String secondPath;
        private String firstPath;
        private Backup.Type backupType;

        /**
         * Each new builder writes back into the enclosing provider's context field, so the
         * provider holds an application context from then on. If getApplicationContext returns
         * null, the earlier context is kept unchanged.
         */
        public UriBuilder(Context context) {
            this.backupType = Backup.Type.UNDEFINED;//默认没定义备份属性
            if (!(context instanceof Application)) {
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                } else {
                    return;
                }
            }
            PreferencesUriProvider.this.context = context;
        }

        public Uri build(){
            // The backup flag only chooses which root is used. The query parameter added below is
            // driven separately by backupType.
            Uri.Builder builder = (backup? backupUri: baseUri).buildUpon();
            if(firstPath != null){
                builder.appendPath(firstPath);
            }
            // The second segment is appended even when firstPath is null, so only setting
            // secondPath "x" gives root/x.
            if(secondPath != null){
                builder.appendPath(secondPath);
            }
            // USER gives backup=true, any other defined type gives backup=false, and UNDEFINED,
            // the default, adds no parameter. For example, setFirstPath("a").setBackupType(USER)
            // on the base root yields base/a?backup=true.
            if (backupType != Backup.Type.UNDEFINED) {
                builder.appendQueryParameter("backup", Backup.Type.USER.equals(backupType)? "true": "false");
            }
            return builder.build();
        }

        /**
         * 指定URI是否属于用户信息备份
         * @param backupType backupType
         * @return UriBuilder
         */
        public UriBuilder setBackupType(Backup.Type backupType) {
            this.backupType = backupType;
            return this;
        }

        public UriBuilder setSecondPath(String secondPath) {
            this.secondPath = secondPath;
            return this;
        }

        public UriBuilder setBackup(boolean backup) {
            this.backup = backup;
            return this;
        }

        public UriBuilder setFirstPath(String firstPath) {
            this.firstPath = firstPath;
            return this;
        }
    }

}
