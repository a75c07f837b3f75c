// Stand-in for the host tracker's REST layer: bad requests.
package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.l10n.localizer
import javax.ws.rs.BadRequestException
import kotlin.reflect.KProperty1

class LocalizedBadRequestException(key: String) : BadRequestException(localizer.localizedMsg(key))

/** A bad request when the request did not give [property]. */
fun <T : Entity> require(entity: T, property: KProperty1<T, *>) {
    if (!entity.provides(property)) throw BadRequestException("${property.name} is required")
}
