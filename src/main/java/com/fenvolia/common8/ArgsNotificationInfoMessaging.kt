/*
 * Collects chat-style notification messages and can build them from parallel arrays or delimited
 * strings. The companion get methods split each string on the splitter and pair every entry with
 * the person name at the same index. add runs get with this instance's useHtml and copies only the
 * resulting messages into this instance through addMessage, so the other fields of the built
 * instance are dropped. get returns null when Api.isBelow(N) holds or when there are no names, and
 * add then adds nothing.
 */
package com.fenvolia.common8

import android.os.Build
import com.fenvolia.common.now

class ArgsNotificationInfoMessaging @JvmOverloads constructor(
    var useHtml: Boolean = false,
    var isGroupConversation: Boolean = false,
    var myName: String? = null,
    var myIcon: String? = null
) {

    var messages: NotificationInfoMessages? = null

    fun addMessage(message: NotificationInfoMessage): ArgsNotificationInfoMessaging {
        // The NotificationInfoMessages() factory and the add(message) block are both handed to
        // initIfNull, so the message list does not exist until the first message is added.
        messages = messages.initIfNull({
            add(message)
        }) {
            NotificationInfoMessages()
        }
        return this
    }

    /**
     * Builds the message with this instance's useHtml flag, and time defaults to now.
     */
    fun addMessage(
        person: NotificationInfoPerson,
        text: String? = null,
        time: Long = now,
        image: String? = null
    ) =
        addMessage(NotificationInfoMessage(useHtml, person, text, time, image))

    fun add(
        splitter: String = ",",
        personNames: String?,
        personIcons: String?,
        personBots: String?,
        personImportant: String?,
        personUris: String?,
        texts: String?, images: String?
    ) {
        get(
            useHtml,
            splitter,
            personNames,
            personIcons,
            personBots,
            personImportant,
            personUris,
            texts,
            images
        )?.messages?.forEach {
            addMessage(it)
        }
    }

    companion object {
        /**
         * A null input string gives a null array, so every field read from it comes out null or
         * false for each person.
         */
        private fun String?.splitArray(splitter: String) = this?.split(splitter)?.toTypedArray()
        @JvmStatic
        fun get(
            useHtml: Boolean,
            splitter: String = ",",
            personNames: String?,
            personIcons: String?,
            personBots: String?,
            personImportant: String?,
            personUris: String?,
            texts: String?, images: String?
        ) =
            get(
                useHtml,
                personNames.splitArray(splitter),
                personIcons.splitArray(splitter),
                personBots.splitArray(splitter),
                personImportant.splitArray(splitter),
                personUris.splitArray(splitter),
                texts.splitArray(splitter),
                images.splitArray(splitter)
            )
        @JvmStatic
        fun get(
            useHtml: Boolean,
            personNames: Array<String>?,
            personIcons: Array<String>?,
            personBots: Array<String>?,
            personImportant: Array<String>?,
            personUris: Array<String>?,
            texts: Array<String>?, images: Array<String>?
        ) =
            if (Api.isBelow(Build.VERSION_CODES.N))
                null
            else {
                // Both a null name array and an empty one yield null.
                if (personNames?.isNotEmpty() != true) {
                    null
                } else {
                    // For example, names "Ann,Bob", texts "hi" and bots "TRUE" give two messages.
                    // Ann is a bot with text "hi". Bob has no entry at index 1, so his text is
                    // null and his bot flag is false, because a null equals("true", true) is
                    // false.
                    ArgsNotificationInfoMessaging(useHtml).apply {
                        // Every other array is matched to the person names by index
                        personNames.forEachIndexed { index, personName ->
                            addMessage(
                                NotificationInfoPerson(
                                    useHtml,
                                    personName,
                                    personIcons?.getOrNull(index),
                                    personBots?.getOrNull(index).equals("true", true),
                                    personImportant?.getOrNull(index).equals("true", true),
                                    personUris?.getOrNull(index)
                                ),
                                texts?.getOrNull(index),
                                image = images?.getOrNull(index)
                            )
                        }
                    }
                }
            }
    }
}
