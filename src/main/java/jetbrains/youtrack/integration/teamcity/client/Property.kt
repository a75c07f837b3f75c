/*
 * Holds one name and value pair, both read from XML attributes through JAXB field access.
 */
package jetbrains.youtrack.integration.teamcity.client

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(XmlAccessType.FIELD)
class Property {
    @XmlAttribute
    var name: String? = null

    @XmlAttribute
    var value: String? = null

    /**
     * The no-argument constructor lets JAXB create the object before it fills the fields.
     */
    constructor()

    constructor(name: String?, value: String?) {
        this.name = name
        this.value = value
    }
}
