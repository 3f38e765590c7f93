/*
 * Three consent states; Gson writes each as its SerializedName, such as non_personalized.
 */
package com.fenvolia.common.ads

import com.google.gson.annotations.SerializedName

enum class ConsentStatus {
    @SerializedName("unknown")
    UNKNOWN,
    @SerializedName("non_personalized")
    NON_PERSONALIZED,
    @SerializedName("personalized")
    PERSONALIZED
}
