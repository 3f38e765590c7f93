/*
 * Wraps the Google Play Billing client for one-time products (INAPP) and subscriptions (SUBS),
 * offering suspend functions plus Rx Completable/Single wrappers for callers outside coroutines.
 * One lazily built BillingClient is shared by every call, and getConnectedClient connects it on
 * demand before each query or flow. A purchase checks current ownership, fetches SkuDetails,
 * launches the Play billing UI, then waits on a channel that the client's PurchasesUpdatedListener
 * feeds. Once the returned purchase is verified it is acknowledged. Queries match purchases to
 * products by the first sku id of each purchase.
 */
package com.fenvolia.common.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.fenvolia.common.context
import com.fenvolia.reactive.rx.util.launchCompletable
import com.fenvolia.reactive.rx.util.launchSingle
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * File-private, so other files can declare their own TAG without clashing.
 */
private const val TAG = "IAP4"

object IAP4 {
    /**
     * Carries the result code and the purchase list of one listener callback through the channel
     * as a single value.
     */
    private class PurchaseResult(val billingResult: BillingResult, val purchases: List<Purchase>?)

    /**
     * Created with the default rendezvous capacity, so a value is handed over only while a
     * coroutine is suspended in receive.
     */
    private val channelPurchases = Channel<PurchaseResult>()
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            try {
                // offer never suspends the listener; it returns false, and the update is dropped,
                // when no receive is waiting.
                channelPurchases.offer(PurchaseResult(billingResult, purchases))
            } catch (e: Throwable) {
                Log.e("IAP4", "Couldn't send purchase result")
            }

        }

    /**
     * Built on first access and registered with the one listener, so every purchase update for
     * this client goes to channelPurchases.
     */
    internal val client: BillingClient by lazy {
        BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }
    /**
     * Returns the client at once if it is ready; otherwise it starts a connection and suspends
     * until setup finishes, resuming with the client on OK or with an exception for any other
     * code.
     */
    internal suspend fun getConnectedClient() = client.run {
        when {
            isReady -> client
            else -> suspendCoroutine {
                startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        val response = billingResult.responseCode
                        Log.d("IAP4", "Client connection result: $response")
                        if (response == BillingResponseCode.OK) {
                            it.resume(client)
                            return
                        }
                        it.resumeWithException(
                            RuntimeException(
                                "Could not connect to Google Play Store. Please try again."
                            )
                        )
                    }

                    // Only logs; isReady then reads false, so the next getConnectedClient call
                    // connects again.
                    override fun onBillingServiceDisconnected() {
                        Log.d("IAP4", "Client disconnected")
                    }

                })
            }
        }
    }

    /**
     * Throws for any code but OK, appending the library's debug message and code to the caller's
     * text, e.g. "User cancelled purchase. Response: ... (code 1)".
     */
    private fun assertNoError(billingResult: BillingResult, messageIfError: (Int)->String) {
        if (billingResult.responseCode != BillingResponseCode.OK)
            throw RuntimeException(
                "${messageIfError(billingResult.responseCode)}. Response: ${billingResult.debugMessage} (code ${billingResult.responseCode})"
            )
    }

    /**
     * Runs the details query on the IO dispatcher and returns the whole result, so callers can
     * read both billingResult and skuDetailsList.
     */
    private suspend fun getDetailsForSkuIds(skuIds: List<String>, type: String) =
        withContext(Dispatchers.IO) {
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(ArrayList<String>().apply { addAll(skuIds) })
                .setType(type)
                .build()
            getConnectedClient().querySkuDetails(skuDetailsParams)
        }

    /**
     * Ignores the result code, so a failed query gives an empty list rather than an exception.
     */
    private suspend fun getSkuDetailsIapOrSubscription(skuIds: List<String>, type: String) =
        getDetailsForSkuIds(skuIds, type).skuDetailsList.orEmpty()

    /**
     * Unlike the list variant, this one checks the result code and throws "Invalid sku" when no
     * details come back for the id.
     */
    private suspend fun getSkuDetailsIapOrSubscription(skuId: String, type: String) =
        getDetailsForSkuIds(listOf(skuId), type).run {
            assertNoError(billingResult) { "Can't get details for $skuId" }
            skuDetailsList?.getOrNull(0) ?: throw RuntimeException("Invalid sku: $skuId")
        }

    /**
     * Matches only on a purchase's first sku; on a null list the result is null.
     */
    private fun List<Purchase>?.getForSku(id: String) = this?.find { it.skus.getOrNull(0) == id }
    /**
     * No matching purchase reads as UNSPECIFIED_STATE, which isPurchasedIapOrSubscription treats
     * as not owned.
     */
    private suspend fun getPurchaseStateIapOrSubscription(skuId: String, type: String) =
        getConnectedClient().run {
            queryPurchasesAsync(type).purchasesList.getForSku(skuId)?.purchaseState
                ?: PurchaseState.UNSPECIFIED_STATE
        }

    /**
     * Sets each sku's licensed flag in place and returns the same Skus; pending or absent
     * purchases set it to false.
     */
    private suspend fun getPurchasesIapOrSubscription(skus: Skus, type: String) =
        getConnectedClient().run {
            queryPurchasesAsync(type).purchasesList.let { purchases ->
                skus.forEach {
                    purchases.getForSku(it.id).let { purchase ->
                        it.setIsLicensed(purchase?.isPurchased == true)
                    }
                }
            }
            skus
        }

    private suspend fun isPurchasedIapOrSubscription(skuId: String, type: String) =
        getPurchaseStateIapOrSubscription(skuId, type) == PurchaseState.PURCHASED

    private val Purchase.isPurchased get() = purchaseState == PurchaseState.PURCHASED

    private suspend fun purchaseIapOrSubscription(activity: Activity, skuId: String, type: String) {
        // An owned product skips the flow and the acknowledgement.
        if (isPurchasedIapOrSubscription(skuId, type)) return
        val details = getSkuDetailsIapOrSubscription(skuId, type)
        val params = BillingFlowParams
            .newBuilder()
            .setSkuDetails(details)
            .build()
        val client = getConnectedClient()
        val flowResult = client.launchBillingFlow(activity, params)
        assertNoError(flowResult) {"Can't start purchase for $skuId"}
        // 6 * 60 * 1000 = 360000 ms; on timeout withTimeoutOrNull gives null, which becomes the
        // exception below.
        val purchaseResult = withTimeoutOrNull(6 * 60 * 1000) {//6 minutes to do a purchase
            channelPurchases.receive()
        } ?: throw RuntimeException("Purchase timed out. Please try again.")
        // A user cancel gets its own message; any other non-OK code reports a generic purchase
        // error.
        assertNoError(purchaseResult.billingResult) { if(it== BillingResponseCode.USER_CANCELED) "User cancelled purchase" else "Error purchasing $skuId" }
        val purchases = purchaseResult.purchases
        // The update must hold a purchase whose first sku equals skuId.
        val myPurchase = purchases.getForSku(skuId) ?: throw RuntimeException("No purchase for $skuId found in the result")
        // A purchase in the PENDING state ends here with an exception and is not acknowledged.
        if(!myPurchase.isPurchased)
            throw RuntimeException("$skuId was not purchased")
        if(myPurchase.isAcknowledged) return
        // The acknowledgement runs on the IO dispatcher with this purchase's token, using the same
        // connected client that launched the flow.
        val acknowledgeResult = withContext(Dispatchers.IO) {
        client.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(myPurchase.purchaseToken)
                        .build()
                )
        }
        assertNoError(acknowledgeResult) {"Could not acknowledge purchase. Please try again"}
    }

    /**
     * Reads the sku list from the raw resource and marks each one's licensed flag from the INAPP
     * purchases.
     */
    suspend fun getPurchases(rawResourceSkus: RawResourceSkus) =
        getPurchasesIapOrSubscription(rawResourceSkus.readFromRawResource(), BillingClient.SkuType.INAPP)

    suspend fun purchase(activity: Activity, skuId: String) =
        purchaseIapOrSubscription(activity, skuId, BillingClient.SkuType.INAPP)

    suspend fun isPurchased(skuId: String) =
        isPurchasedIapOrSubscription(skuId, BillingClient.SkuType.INAPP)

    suspend fun getSkuDetails(skuIds: List<String>) =
        getSkuDetailsIapOrSubscription(skuIds, BillingClient.SkuType.INAPP)

    /**
     * Only the ids from the raw resource are used to query the INAPP details.
     */
    suspend fun getSkuDetails(rawResourceSkus: RawResourceSkus) =
        getSkuDetails(rawResourceSkus.readFromRawResource().map { it.id })

    suspend fun subscribe(activity: Activity, skuId: String) =
        purchaseIapOrSubscription(activity, skuId, BillingClient.SkuType.SUBS)

    suspend fun isSubscribed(skuId: String) =
        isPurchasedIapOrSubscription(skuId, BillingClient.SkuType.SUBS)

    /**
     * Runs the suspend purchase inside coroutineScope via launchCompletable, so the purchase's
     * exceptions become the Completable's outcome.
     */
    private fun purchaseIapOrSubscription(
        coroutineScope: CoroutineScope,
        activity: Activity,
        skuId: String,
        type: String
    ) =
        coroutineScope.launchCompletable {
            purchaseIapOrSubscription(activity, skuId, type)
        }

    private fun isPurchasedIapOrSubscription(coroutineScope: CoroutineScope, skuId: String, type: String) =
        coroutineScope.launchSingle {
            isPurchasedIapOrSubscription(skuId, type)
        }

    @JvmStatic
    fun purchase(coroutineScope: CoroutineScope, activity: Activity, skuId: String) =
        purchaseIapOrSubscription(coroutineScope, activity, skuId, BillingClient.SkuType.INAPP)
    @JvmStatic
    fun subscribe(coroutineScope: CoroutineScope, activity: Activity, skuId: String) =
        purchaseIapOrSubscription(coroutineScope, activity, skuId, BillingClient.SkuType.SUBS)
    @JvmStatic
    fun isPurchased(coroutineScope: CoroutineScope, activity: Activity, skuId: String, type: String) =
        isPurchasedIapOrSubscription(coroutineScope, skuId, BillingClient.SkuType.INAPP)
    @JvmStatic
    fun isSubscribed(coroutineScope: CoroutineScope, activity: Activity, skuId: String, type: String) =
        isPurchasedIapOrSubscription(coroutineScope, skuId, BillingClient.SkuType.SUBS)
}
