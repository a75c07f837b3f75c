/*
 * One entry that pairs a VCS root reference with its checkout rules, both read from child elements
 * and not from attributes.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement

@XmlAccessorType(XmlAccessType.FIELD)
class VcsRootEntry {
    @XmlElement(name = "checkout-rules")
    var checkoutRules: String? = null

    @XmlElement(name = "vcs-root")
    var vcsRootRef: VcsRoot.VcsRootRef? = null
}
