/*
 * Pairs one Issue with the Changes nested in the same issueUsage element, as found under a build's
 * relatedIssues.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement

@XmlAccessorType(
    XmlAccessType.FIELD
)
class IssueUsage {
    @XmlElement
    var issue: Issue? = null

    @XmlElement(defaultValue = "")
    var changes: Changes? = null
}
