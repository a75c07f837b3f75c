// The host example: does the host tracker's part (a project with issues, an admin user, the guest)
// against the CI server stand-in, runs the plug-in's jobs one after another and prints each result.

import ci.CiServer
import host.request
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.wrap
import jetbrains.youtrack.integration.persistence.vcs.XdVcsChange
import jetbrains.youtrack.integration.teamcity.gap.ProjectTeamcityChangesProcessorsResource
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServerTest
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServerTestsResource
import jetbrains.youtrack.integration.teamcity.gap.TeamCityServersResource
import jetbrains.youtrack.integration.teamcity.gap.Teamcity
import jetbrains.youtrack.integration.teamcity.gap.TeamcityBuildConfig
import jetbrains.youtrack.integration.teamcity.gap.TeamcityChangesProcessor
import jetbrains.youtrack.integration.teamcity.gap.TeamcityServer
import jetbrains.youtrack.integration.teamcity.impl.teamcityService
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer
import jetbrains.youtrack.integration.teamcity.plugin.TeamcityUserProfile
import jetbrains.youtrack.persistent.XdUserProfile
import java.io.File

/**
 * Starts a CiServer from the XML file given as the first argument, or from stubs/ci-server.xml
 * when there is no argument, and runs the example against its URL.
 */
fun main(args: Array<String>) {
    val ci = CiServer(File(args.getOrElse(0) { "stubs/ci-server.xml" })).start()
    try {
        run(ci.url)
    } finally {
        // Called from finally, so the CI server is stopped even when a step of run throws.
        ci.stop()
    }
}

private fun run(ciUrl: String) {
    // The setup runs in one transaction and returns the SHOP and OPS projects as a pair, so both
    // can be used after the transaction ends.
    val (shop, ops) = transactional {
        val shop = XdProject.new { shortName = "SHOP"; name = "Shop" }
        // numberInProject is i + 1, so the four issues are numbered 1 to 4 in list order; every
        // issue except index 2 ("Add a wish list") is marked resolved.
        listOf("Fix the cart total", "Show prices with tax", "Add a wish list", "Gift cards").forEachIndexed { i, text ->
            XdIssue.new { project = shop; numberInProject = i + 1; summary = text; resolved = i != 2 }
        }
        // A guest user is set here so that the refused guest update further down has a guest to
        // act for.
        security.guest = XdUser.new { login = "guest" }
        // The admin gets every Permission value and becomes the logged-in user, so later
        // permission checks made for the logged-in user pass.
        xdLoggedInUser = XdUser.new { login = "admin"; permissions += Permission.values() }
        // alice is the only user given an email address; a change can show a login only when a
        // user is matched, and otherwise printPull prints the user name and the reason.
        XdUser.new { login = "alice"; email = "alice@example.com" }
        shop to XdProject.new { shortName = "OPS"; name = "Operations" }
    }

    println("== Save a CI server")
    // The server is saved with a login and a password; the printed timeouts and enabled flag are
    // the defaults a new server gets, and PersistenceTest expects 300/300 and true.
    val server = transactional { XdTeamcityServer.new { url = ciUrl; login = "admin"; password = "secret" } }
    println("saved ${server.url}: login ${server.login}, timeouts ${server.socketTimeOut}/${server.readTimeOut}, enabled ${server.enabled}")
    // A server with a URL but no login, password or token fails to save; runCatching keeps the
    // exception so that its message can be printed and the example can go on.
    val refused = runCatching { transactional { XdTeamcityServer.new { url = ciUrl } } }.exceptionOrNull()
    println("a save without credentials is refused: ${refused?.message}")

    println("== Create processors")
    // featureBranchActions is present on a new processor, as the tests also rely on, hence the !!;
    // related issues and red builds are switched on for feature branches.
    val processor = transactional {
        XdTeamcityChangeProcessor.new {
            this.server = server; project = shop; teamcityProjectId = "Shop_Web"; teamcityBuildTypeId = "Shop_Web_Build"
        }.apply { featureBranchActions!!.processRelatedIssues = true; featureBranchActions!!.processRedBuilds = true }
    }
    // A second processor for OPS uses the same CI project and build configuration; it is never
    // pulled, and the last line shows that it is not listed among SHOP's processors.
    transactional {
        XdTeamcityChangeProcessor.new { this.server = server; project = ops; teamcityProjectId = "Shop_Web"; teamcityBuildTypeId = "Shop_Web_Build" }
    }
    with(processor) {
        // changesProcessingOption is printed through its entity's name property; the other values
        // are what a new processor starts with, such as -1 for the last change and the last build.
        println("SHOP processor: ${teamcityProjectId}/${teamcityBuildTypeId}, option ${changesProcessingOption.entity.getProperty("name")}, " +
            "last change $teamcityLastChangeId, taxidermy $taxidermy/$buildTaxidermy, last build $teamcityLastBuildId, " +
            "default branch: query '${defaultBranchActions.query}' related ${defaultBranchActions.processRelatedIssues} matching ${defaultBranchActions.processMatchingIssues}")
    }

    println("== Test the connection")
    // The connection is tested once with the right password and once with a wrong one; useToken is
    // false, so the login and password are sent, and only errorMessage tells the two answers
    // apart.
    for (password in listOf("secret", "wrong")) {
        val test = TeamCityServerTest().apply {
            this.server = TeamcityServer().apply { url = ciUrl; useToken = false; login = "admin"; this.password = password }
        }
        // request gives the resource a response and a request; its result comes back untyped,
        // hence the cast to TeamCityServerTest.
        val answer = request { response, request -> TeamCityServerTestsResource().test(response, test, request) } as TeamCityServerTest
        println("password '$password': error ${answer.errorMessage}")
    }

    println("== CI servers and their projects")
    val servers = TeamCityServersResource()
    servers.get().forEach { println("server ${it.id}: ${(it as TeamcityServer).url}, login ${it.login}") }
    // The CI projects are looked up by the stored server's entity id, and each project lists its
    // build configurations as id and name.
    servers.projects(server.entity.toIdString()).all.forEach { project ->
        println("project ${project.id} '${project.name}': ${project.buildConfigs.joinToString { "${it.id} '${it.name}'" }}")
    }

    println("== A user's notification flags")
    // The admin's profile is new, so the first line shows the flags as they start; the update then
    // sets only fixInBuildNotificationsEnabled, and ProcessorViewsTest shows that the other flag
    // is kept.
    val profile = transactional { XdUserProfile.new { user = xdLoggedInUser } }
    val flags = TeamcityUserProfile(profile.entity)
    println("admin: fixed in build ${flags.fixInBuildNotificationsEnabled}, changes ${flags.isCCCNotificationsEnabled}")
    transactional { flags.updateFrom(TeamcityUserProfile().apply { fixInBuildNotificationsEnabled = true }) }
    println("after an update: fixed in build ${flags.fixInBuildNotificationsEnabled}, changes ${flags.isCCCNotificationsEnabled}")
    val guestProfile = transactional { XdUserProfile.new { user = security.guest } }
    // Updating the guest's profile throws; runCatching catches it so that its message can be
    // printed.
    val guestRefused = runCatching { TeamcityUserProfile(guestProfile.entity).updateFrom(TeamcityUserProfile()) }.exceptionOrNull()
    println("the guest's update is refused: ${guestRefused?.message}")

    println("== Pull the SHOP processor")
    // The same processor is pulled twice; the second listing shows that nothing is attached again,
    // and PullingTest shows that the second pull turns taxidermy off.
    teamcityService.pull(processor)
    printPull(processor)
    println("== Pull it again")
    teamcityService.pull(processor)
    printPull(processor)
    println("== Pull one change by revision")
    // pullChange looks up a single change by revision in the processor's build configuration; it
    // returns null for a revision the server does not know, such as ffffff here.
    val commit = teamcityService.pullChange(processor, "b72d40")
    println("b72d40: change ${commit?.id} '${commit?.comment}', ${commit?.files} file(s)")
    println("ffffff: ${teamcityService.pullChange(processor, "ffffff")}")

    println("== A processor's CI settings")
    // The REST view wraps the same stored processor; a new build configuration id written through
    // view.teamcity resets the last change and the last build, which the second printSettings
    // shows.
    val view = wrap(TeamcityChangesProcessor::class.java, processor.entity)
    printSettings(view)
    transactional { view.teamcity.updateFrom(object : Teamcity() { override val buildType = TeamcityBuildConfig("Shop_Web_Deploy", null) }) }
    println("after the build configuration is changed to Shop_Web_Deploy:")
    printSettings(view)
    val shopView = wrap(Project::class.java, shop.entity)
    // Only the processors of SHOP are listed, each by its debugDestinationUrl.
    println("SHOP's processors: " + ProjectTeamcityChangesProcessorsResource().list(shopView).joinToString { it.debugDestinationUrl })
}

/**
 * lastBuild and featureBranchActions are read with ?. because either can be null.
 */
private fun printSettings(view: TeamcityChangesProcessor) = with(view.teamcity) {
    println("project ${project.id} '${project.name}', build configuration ${buildType.id} '${buildType.name}', " +
        "last change $lastChangeId, last build ${lastBuild?.id} #${lastBuild?.number} at ${lastBuild?.assembled}, " +
        "default branch related issues ${view.defaultBranchActions.xdEntity.processRelatedIssues}, " +
        "feature branch related issues ${view.featureBranchActions?.xdEntity?.processRelatedIssues}")
}

/**
 * Prints the synced names and last ids, then for each issue of the processor's project the changes
 * and builds attached to it.
 */
private fun printPull(processor: XdTeamcityChangeProcessor) {
    println("names '${processor.teamcityProjectName}' / '${processor.teamcityBuildTypeName}', last change ${processor.teamcityLastChangeId}, " +
        "last build ${processor.teamcityLastBuildId} #${processor.teamcityLastBuildNumber}, taxidermy ${processor.taxidermy}/${processor.buildTaxidermy}")
    XdIssue.search(processor.project, null).forEach { issue ->
        println("${issue.idReadable}:")
        XdVcsChange.all().filter { it.issue == issue }.forEach {
            // A change without a matched user prints its userName and its noUserReason instead of
            // a login.
            println("  change ${it.changeId} ${it.version} '${it.comment}' by ${it.user?.login ?: it.userName + " (" + it.noUserReason + ")"}")
        }
        XdBuild.all().filter { it.issue == issue }.forEach {
            println("  build #${it.name} of ${it.buildTypeId} '${it.buildTypeName}' on branch ${it.branch}")
        }
    }
    processor.log.forEach { println("  log: $it") }
    // The log is cleared after it is printed, so the next call prints only the entries added after
    // this one.
    processor.log.clear()
}
