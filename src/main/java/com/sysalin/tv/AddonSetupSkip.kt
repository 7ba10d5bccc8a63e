/*
 * Records in the experience-mode store that addon setup was skipped.
 */
package com.sysalin.tv

suspend fun MainActivity.skipAddonSetup() {
    experienceModeDataStore.setAddonSetupSkipped(true)
}
