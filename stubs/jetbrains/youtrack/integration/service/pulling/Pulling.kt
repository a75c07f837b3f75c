// Stand-in for the host tracker's integration: pulling a processor through its actions.
package jetbrains.youtrack.integration.service.pulling

import jetbrains.youtrack.integration.persistence.XdVcsChangeProcessor

interface PullAction<C : PipelinePullingContext> {
    fun tryPrepare(context: C): Boolean

    fun process(context: C)
}

open class PipelinePullingContext(open val processor: XdVcsChangeProcessor) {
    var failed = false

    fun fail() {
        failed = true
    }
}

abstract class PullingPipeline<C : PipelinePullingContext>(open val processor: XdVcsChangeProcessor, private val actions: List<PullAction<C>>) {
    abstract fun newContext(): C?

    /** Runs each action's process where its tryPrepare returned true, until the context fails; gives the context, or null. */
    fun pull(): C? {
        val context = newContext() ?: return null
        actions.forEach { if (!context.failed && it.tryPrepare(context)) it.process(context) }
        return context
    }
}
