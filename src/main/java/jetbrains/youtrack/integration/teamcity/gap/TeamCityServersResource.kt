/*
 * Exposes stored TeamCity servers as a REST collection, mapping each XdTeamcityServer entity to a
 * TeamcityServer view through SimpleTypeMapping. Reading needs project-update or admin-read
 * permission, and updating needs admin-update permission. A nested path per server lists its
 * TeamCity projects through a validated client.
 */
package jetbrains.youtrack.integration.teamcity.gap

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.find
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.integration.teamcity.impl.teamcityService
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer

import kotlin.sequences.Sequence

@Path("admin/integrations/teamcityServers")
class TeamCityServersResource : XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdTeamcityServer, TeamcityServer::class.java)) {

    override val all: Sequence<DatabaseEntity>
        get() {
            // Queries every entity of the TeamCity server type and wraps each one lazily as the
            // sequence is consumed.
            return transientEntityStore.queryEngine.queryGetAll(XdTeamcityServer.entityType).asSequence().map { typeMapping.wrap(it) }
        }

    override fun assertAccess() {
        // Either permission is enough to read the collection.
        assertAccess(xdLoggedInUser.hasPermission(Permission.UPDATE_PROJECT) || xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP))
    }

    override fun assertUpdateAccess() {
        assertAccess(xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))
    }

    @Path("{id}/projects")
    fun projects(@PathParam("id") id: String): SequenceGetter<TeamcityProject> {
        // The project listing checks only UPDATE_PROJECT, so a user who holds only ADMIN_READ_APP
        // can read servers but not their projects.
        assertAccess(xdLoggedInUser.hasPermission(Permission.UPDATE_PROJECT))
        // The !! makes the request fail when no server matches the id.
        val teamcityServer = find<TeamcityServer, XdTeamcityServer>(transientEntityStore, TeamcityServer::class.java, id)!!
        // Projects are read remotely through a validated client for the stored server, wrapped in
        // a TeamcityRestDatabase.
        val database = TeamcityRestDatabase(teamcityService.validatedClient(teamcityServer.xdEntity))
        return TeamcityProjectSequenceResource(database)
    }
}
