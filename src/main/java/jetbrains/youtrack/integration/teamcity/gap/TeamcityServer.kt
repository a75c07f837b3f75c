/*
 * Describes a CI server for the REST layer: URL, login and password or a token with a useToken
 * flag, timeouts and an optional SSL key, each held by a metadata delegate; xdEntity, left out of
 * JSON, gives the stored XdTeamcityServer.
 */
package jetbrains.youtrack.integration.teamcity.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer

class TeamcityServer : DatabaseEntity() {
    var url: String? by string()
    var login: String? by string()
    var password: String? by string()
    var token: String? by string()
    var socketTimeOut: Int by delegate()
    var readTimeOut: Int by delegate()
    var sslKey: StorageEntry? by delegate()
    var useToken: Boolean by delegate()

    @get:JsonIgnore
    val xdEntity: XdTeamcityServer by entityDelegate()
}
