/*
 * Builds the pipeline context for TeamCity pulling. newContext obtains a REST client for the
 * processor's server, validates it, and returns a context that pairs the processor with the
 * client. When validation fails it records the error on the processor and returns null, which
 * prevents a context from being produced.
 */
package jetbrains.youtrack.integration.teamcity.impl

import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.integration.service.pulling.PullAction
import jetbrains.youtrack.integration.service.pulling.PullingPipeline
import jetbrains.youtrack.integration.service.setStateMessage
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityChangeProcessor
import jetbrains.youtrack.integration.teamcity.persistence.XdTeamcityServer

import mu.KLogging

class TeamcityPullingPipeline(
        override val processor: XdTeamcityChangeProcessor,
        private val service: TeamcityService,
        actions: List<PullAction<TeamcityPipelineContext>>
) : PullingPipeline<TeamcityPipelineContext>(processor, actions) {

    override fun newContext(): TeamcityPipelineContext? {
        // The client is created in a transaction, because reading the server entity needs one.
        // Validation then happens outside that transaction.
        val restClient = transactional {
            val server = processor.server as XdTeamcityServer
            logger.info("getting client for " + server.url)
            service.unvalidatedClient(server)
        }
        val validationResult = restClient.validate()
        if (!validationResult.valid) {
            logger.info("teamcity communication is broken due to " + validationResult.error)
            transactional {
                processor.setStateMessage(null)
                // A missing exception or missing error text is replaced with a generic
                // RuntimeException or "communication problem", so a failure is always logged.
                processor.logException(validationResult.exception ?: RuntimeException(), validationResult.error ?: "communication problem", true, true)
            }
            return null
        }
        return TeamcityPipelineContext(processor, restClient)
    }

    companion object : KLogging()
}
