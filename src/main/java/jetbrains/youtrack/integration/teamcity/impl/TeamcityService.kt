/*
 * Builds REST clients for stored CI servers and runs pulls for processors. A pull is a
 * TeamcityPullingPipeline made of the processor, this service and a list of actions: a full pull
 * runs the name sync, changes and builds actions in that order, while pullChange runs one
 * single-change action and takes the commit from the pipeline's result. validatedClient asks the
 * server to validate first and turns a failure into a BadRequestException that carries the error.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.charisma.ssl.keystore.XdStorageEntry
import jetbrains.youtrack.integration.service.vcs.VcsChangesService
import jetbrains.youtrack.integration.service.vcsCommonService
import jetbrains.youtrack.integration.teamcity.client.TeamcityHttpClient
import jetbrains.youtrack.integration.teamcity.client.TeamcityRestClient
import jetbrains.youtrack.integration.teamcity.dto.TeamcityChangeDTO
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer
import org.springframework.stereotype.Service
import javax.ws.rs.BadRequestException

@Service
class TeamcityService(
        private val changesService: TeamcityChangesService,
        private val buildsService: TeamcityBuildsService
) {
    fun client(url: String, login: String?, password: String?, token: String?,
               socketTimeout: Int, readTimeout: Int, sslKey: XdStorageEntry?): TeamcityRestClient =
            TeamcityHttpClient(url, login, password, token, socketTimeout, readTimeout, sslKey)

    /**
     * The SSL key is passed as null, so clients made here never present a client key, even when
     * one is stored.
     */
    fun unvalidatedClient(server: XdTeamcityServer): TeamcityRestClient =
            client(server.url, server.login, server.password, server.token, server.socketTimeOut, server.readTimeOut, null)

    /**
     * Refuses a server that does not validate, with its error.
     */
    fun validatedClient(server: XdTeamcityServer): TeamcityRestClient {
        val client = unvalidatedClient(server)
        val validationResult = client.validate()
        if (!validationResult.valid) throw BadRequestException(validationResult.error)
        return client
    }

    /**
     * Pulls the processor: syncs the names, then its VCS changes, then its builds.
     */
    fun pull(processor: XdTeamcityChangeProcessor) {
        TeamcityPullingPipeline(processor, this, listOf(
                changesService.newSyncProjectAction(), changesService.newAction(), buildsService.newAction())).pull()
    }

    /**
     * Pulls the one change of the processor's build configuration with that revision; null when
     * there is none.
     */
    fun pullChange(processor: XdTeamcityChangeProcessor, revision: String): TeamcityChangeDTO? =
            TeamcityPullingPipeline(processor, this, listOf(changesService.newSingleChangeAction(revision))).pull()?.commit
}

/**
 * A module-level instance wired by hand with new change and build services; the example and the
 * tests call it directly.
 */
val teamcityService = TeamcityService(TeamcityChangesService(VcsChangesService()), TeamcityBuildsService(vcsCommonService))
