/*
 * Binds a changes element: its change children fill the list, and the count, nextHref and prevHref
 * attributes sit beside them. Build and IssueUsage each nest one of these.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "changes")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class Changes {
    @XmlElement(name = "change")
    var changes: List<Change>? = null

    /**
     * Stays 0 when the attribute is absent.
     */
    @XmlAttribute
    var count: Long = 0

    @XmlAttribute(required = false)
    var nextHref: String? = null

    @XmlAttribute(required = false)
    var prevHref: String? = null
}
