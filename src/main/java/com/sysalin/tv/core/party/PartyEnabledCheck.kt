/*
 * Asks the repository's API whether the party feature is enabled and returns its answer as is.
 */
package com.sysalin.tv.core.party

internal class PartyEnabledCheck(
    private val repository: PartyRepository,
) : suspend () -> Boolean {

    override suspend fun invoke(): Boolean {
        return repository.api.enabled()
    }
}
