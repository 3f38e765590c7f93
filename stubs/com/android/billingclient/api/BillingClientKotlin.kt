/*
 * Stand-in for the three suspend extension functions of Play billing's Kotlin extensions
 * (com.android.billingclient:billing-ktx is not served) that billing/IAP4.kt calls, with the
 * two result types they return. Each hands on to the served billing 4.0.0 client's listener
 * form and resumes with what that client answers.
 */
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** What querySkuDetails answers: the result and the details found (null when none came). */
data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?
)

/** What queryPurchasesAsync answers: the result and the purchases owned. */
data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { continuation ->
        querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (continuation.isActive) continuation.resume(SkuDetailsResult(billingResult, skuDetailsList))
        }
    }

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    suspendCancellableCoroutine { continuation ->
        queryPurchasesAsync(skuType) { billingResult, purchases ->
            if (continuation.isActive) continuation.resume(PurchasesResult(billingResult, purchases))
        }
    }

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { continuation ->
        acknowledgePurchase(params) { billingResult ->
            if (continuation.isActive) continuation.resume(billingResult)
        }
    }
