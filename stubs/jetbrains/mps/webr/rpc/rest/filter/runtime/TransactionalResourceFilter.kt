// Stand-in for the host tracker: ends the transaction a request holds open.
package jetbrains.mps.webr.rpc.rest.filter.runtime

import jetbrains.exodus.entitystore.Store
import org.glassfish.jersey.server.ContainerRequest

object TransactionalResourceFilter {
    fun abortSession(request: ContainerRequest) = Store.rollback()
}
