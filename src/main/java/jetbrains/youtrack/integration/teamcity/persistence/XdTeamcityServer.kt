/*
 * Defines the stored TeamCity server record, which adds timeouts and credentials to the shared VCS
 * server fields. The companion's new sets defaults before applying the caller's init, and
 * beforeFlush rejects a record that has no credential. shouldResetClient reports whether any field
 * a connection depends on has pending changes.
 */
package jetbrains.youtrack.integration.teamcity.persistence

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.integration.persistence.XdVcsServer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdStringProp

@ApiJsDocIgnore
class XdTeamcityServer(entity: Entity) : XdVcsServer(entity) {

    override val integrationType: String = TYPE

    var socketTimeOut: Int by xdIntProp()
    var readTimeOut: Int by xdIntProp()

    var login: String? by xdStringProp()
    var password: String? by xdStringProp()
    var token: String? by xdStringProp()

    override fun beforeFlush() {
        super.beforeFlush()

        // Fails the flush only when login, password and token are all null or blank, so setting
        // any one of them is enough.
        if (login.isNullOrBlank() && password.isNullOrBlank() && token.isNullOrBlank()) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("TeamcityServer.Credentials_Required"),
                    entity
                )
            )
        }
    }

    companion object : XdNaturalEntityType<XdTeamcityServer>(
        "TeamcityServer",
        LegacyStoreContainer
    ) {
        const val TYPE = "TeamCity"
        /**
         * Used both as the default for each timeout in new and as the name for an upper limit.
         */
        const val MAX_TIMEOUT = 300

        override fun new(init: XdTeamcityServer.() -> Unit): XdTeamcityServer {
            return super.new {
                enabled = true
                socketTimeOut = MAX_TIMEOUT
                readTimeOut = MAX_TIMEOUT
                // Runs last, so values set by the caller override enabled and both timeout
                // defaults.
                init()
            }
        }
    }

    /**
     * Returns true if any of the URL, credential or timeout properties has pending changes;
     * changes to other fields give false.
     */
    override fun shouldResetClient(): Boolean {
        return hasChanges(XdTeamcityServer::url) ||
            hasChanges(XdTeamcityServer::login) ||
            hasChanges(XdTeamcityServer::password) ||
            hasChanges(XdTeamcityServer::token) ||
            hasChanges(XdTeamcityServer::socketTimeOut) ||
            hasChanges(XdTeamcityServer::readTimeOut)
    }
}
