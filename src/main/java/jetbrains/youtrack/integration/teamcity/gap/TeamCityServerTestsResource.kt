/*
 * Tests a posted TeamCity server connection without saving it, and answers the suspended request
 * asynchronously. After an admin-update permission check, it reads the URL, timeouts, optional SSL
 * key and either a token or a login/password pair from the posted server. It then builds a client
 * through teamcityService, ends the database session and calls validate(). Any validation error is
 * written into the posted object, which is returned as JSON.
 */
package jetbrains.youtrack.integration.teamcity.gap

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.gaprest.util.getFromPojoOrFind
import jetbrains.youtrack.integration.teamcity.impl.teamcityService

import org.glassfish.jersey.server.ContainerRequest
import jetbrains.mps.webr.rpc.rest.filter.runtime.TransactionalResourceFilter

@Path("admin/integrations/teamcityServerTest")
class TeamCityServerTestsResource : Resource<TeamCityServerTest> {


    @POST
    @Suppress("unused")
    fun test(@Suspended response: AsyncResponse, testData: TeamCityServerTest, @Context request: ContainerRequest) {
        assertAccess(xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))

        val server = testData.server
        // The SSL key is looked up only when the posted server both provides the field and holds a
        // non-null value; otherwise the client gets null.
        val sslKey: StorageEntry? = if (server.provides(TeamcityServer::sslKey) && server.sslKey != null)
            server.sslKey?.find()
        else null

        require(server, TeamcityServer::url)
        require(server, TeamcityServer::useToken)

        val login: String?
        val password: String?
        val token: String?
        if (server.useToken) {
            login = null
            password = null
            token = server.getFromPojoOrFind(TeamcityServer::token, true)!!
        } else {
            require(server, TeamcityServer::login)
            login = server.login
            password = server.getFromPojoOrFind(TeamcityServer::password, true)!!
            token = null
        }

        // A timeout the posted server does not provide is passed to the client as 0.
        val socketTimeout = if (server.provides(TeamcityServer::socketTimeOut)) server.socketTimeOut else 0;
        val readTimeout = if (server.provides(TeamcityServer::readTimeOut)) server.readTimeOut else 0;
        val client = teamcityService.client(
                server.url!!, login, password, token, socketTimeout, readTimeout, sslKey?.xdEntity)

        // Release the database session before the possibly slow remote validation
        TransactionalResourceFilter.abortSession(request);
        val validationResult = client.validate()
        // A valid result leaves errorMessage as it was posted, so the caller receives its own data
        // back.
        if (!validationResult.valid) {
            testData.errorMessage = validationResult.error
        }
        response.send(testData)
    }

    /**
     * Resumes the suspended request with a 200 response carrying the test data as JSON.
     */
    fun AsyncResponse.send(testData: TeamCityServerTest) {
        resume(Response.ok(testData).type(MediaType.APPLICATION_JSON).build())
    }
}
