package io.ixlatia.app.model

/**
 * The Android update entries of /api.json. The fields are @JvmField because the update code
 * (AppUpdater, UpdateDialogHelper) reads them as plain Java fields.
 */
data class Version(
        // versionCode of the newest build; a higher one than the installed build offers an update
        @JvmField var androidLastVersion: Int,
        // Installed builds below this versionCode must update
        @JvmField var androidMinVersion: Int,
        // Where the apk is downloaded from
        @JvmField var androidUpdateUrl: String?,
        // Release notes shown in the update dialog
        @JvmField var androidUpdateContext: String?
)
