/*
 * Declares the read calls a REST client makes against the build server, and returns the XML-bound
 * types from this package. The interface also builds a validate check from those calls. validate
 * first runs isSelfValid, which passes by default, then calls getServer and getProjectsList. Any
 * exception is logged and turned into a failed result that carries its message.
 */
package jetbrains.youtrack.integration.teamcity.client

import mu.KLogging

interface TeamcityRestClient {

    fun getServer(): Server

    /**
     * This default returns an empty list, so the call in validate only reaches the server when an
     * implementation overrides it.
     */
    fun getProjectsList(): List<Project> {
        return emptyList()
    }

    fun getProject(projectId: String): Project

    fun getBuildTypes(projectId: String): BuildTypes

    fun getBuildType(buildTypeId: String): BuildType

    fun getBuildType(buildTypeRef: BuildTypeRef): BuildType

    fun getBuildsRefsSince(buildTypeId: String, successOnly: Boolean, defaultBranchOnly: Boolean, sinceBuildId: Long, completeObject: Boolean): Builds?

    fun getChange(changeId: Long): Change?

    fun getChange(changeRef: Change): Change?

    fun getChange(buildTypeId: String, revisionId: String): Change?

    fun getChangesSince(projectId: String, sinceChange: Long): List<Change>?

    fun getChangesSince(sinceChange: Long, start: Long, projectId: String?, buildTypeId: String?, completeObject: Boolean): Changes

    fun getBuildsSince(buildTypeId: String, sinceBuildId: Long, successfulOnly: Boolean, defaultBranchOnly: Boolean): List<Build>?

    fun getBuild(buildId: Long): Build?

    fun getUser(userRef: UserRef): User?

    fun isSelfValid(): TeamcityValidationResult = TeamcityValidationResult(true)

    fun validate(): TeamcityValidationResult {
        val selfValid = isSelfValid()
        // A failed self-check is returned as it is, before any call to the server.
        if (!selfValid.valid) return selfValid

        return try {
            // results are unused; the calls only check that the server answers (may throw)
            getServer()
            getProjectsList()
            TeamcityValidationResult(true)
        } catch (e: Exception) {
            logger.error("communication error with TC server", e)
            TeamcityValidationResult(false, e.message, e)
        }
    }

    companion object : KLogging()
}
