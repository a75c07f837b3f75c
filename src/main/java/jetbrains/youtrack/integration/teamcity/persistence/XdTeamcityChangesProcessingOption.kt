/*
 * Declares a persisted enum entity type with four fixed values, stored under the type name
 * TeamcityChangesProcessingOption and reached as companion properties.
 */
package jetbrains.youtrack.integration.teamcity.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdTeamcityChangesProcessingOption(entity: Entity) : XdEnumEntity(entity) {

    companion object : XdEnumEntityType<XdTeamcityChangesProcessingOption>("TeamcityChangesProcessingOption", LegacyStoreContainer) {
        /**
         * Each enumField block is empty, so the values carry only their identity and no extra
         * properties.
         */
        val DO_NOT_ATTACH by enumField { }
        val ATTACH by enumField { }
        val ATTACH_AND_APPLY_COMMANDS by enumField { }
        val ATTACH_AND_APPLY_COMMANDS_TO_ALL_PROJECTS by enumField { }
    }
}
