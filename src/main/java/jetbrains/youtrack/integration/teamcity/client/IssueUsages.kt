/*
 * Binds the issue usages that Build reads from its relatedIssues element; the root name
 * issuesUsages applies only when this class is the document root. Each issueUsage child becomes an
 * IssueUsage.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

@XmlRootElement(name = "issuesUsages")
@XmlAccessorType(
    XmlAccessType.FIELD
)
class IssueUsages {
    @XmlElement(name = "issueUsage")
    var issueUsage: List<IssueUsage>? = null

    @XmlAttribute(required = false)
    var href: String? = null
}
