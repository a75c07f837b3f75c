// Stand-in for the host tracker: message texts from the plug-in's message file, {0} filled in.
package jetbrains.youtrack.core.l10n

import java.text.MessageFormat
import java.util.ResourceBundle

class Localizer {
    private val messages = ResourceBundle.getBundle("messages")

    fun localizedMsg(key: String, vararg args: Any?): String =
        if (messages.containsKey(key)) MessageFormat.format(messages.getString(key), *args) else key
}

val localizer = Localizer()
