/*
 * Runs the billing and licence code under Robolectric with no real store or licence server, so the
 * only paid answer is one the test builds and hands to the purchase listener. The purchase screen
 * and IapHandler must keep the app lite, and License must refuse. Security and Base64 are checked
 * against RSA keys and Base64 text made here with the standard library.
 */
package com.fenvolia.common.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.common.App;
import com.fenvolia.common.license.License;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the billing and licence code rests on, run against the stand-ins (IabHelper answers
 * unpaid, the licence checker in stubs/ always refuses): unpaid answers keep the app lite, a
 * refused licence leaves it unlicensed, and purchase data is only trusted with a valid signature.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingLicenceTest {
    /**
     * Not a real RSA key. The signature test below makes its own.
     */
    private static final String PUBLIC_KEY = "test-public-key";

    private static Context context() {
        // App's stored context, used by every check in this class.
        return App.getContext();
    }

    // ------------------------------------------------------------------ unpaid keeps it lite

    @Test
    public void buyFullVersionScreen_withUnpaidBilling_endsWithoutUnlocking() {
        Intent intent = ActivityBuyFullVersion.getBuyFullVersionActivityIntent(context(), PUBLIC_KEY, false, null, false);
        ActivityController<ActivityBuyFullVersion> controller = Robolectric.buildActivity(ActivityBuyFullVersion.class, intent).create();
        // The inventory answer arrives on the main thread after onCreate.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityBuyFullVersion activity = controller.get();
        // The activity finishes once the purchase flow ends.
        assertTrue("the screen closes once the purchase flow ends", activity.isFinishing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Purchase not successful"));
        // isLite reads the licence state for this key, so with nothing bought it still reports
        // lite.
        assertTrue("nothing owned: still lite", Util.isLite(context(), PUBLIC_KEY));
    }

    @Test
    public void buyFullVersionScreen_unlocksOnlyForAPurchaseOfTheFullSku() throws Exception {
        Intent intent = ActivityBuyFullVersion.getBuyFullVersionActivityIntent(context(), PUBLIC_KEY, false, null, false);
        ActivityBuyFullVersion activity = Robolectric.buildActivity(ActivityBuyFullVersion.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is taken after the looper has run, so the inventory answer is already
        // handled and the calls below are the only purchase results it receives.
        IabHelper.OnIabPurchaseFinishedListener listener = activity.getPurchaseFinishedListener();

        // A failed flow (what the stand-in answers) unlocks nothing.
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null), null);
        assertTrue(Util.isLite(context(), PUBLIC_KEY));
        // A purchase of another sku unlocks nothing either.
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null), new Purchase("inapp", "{\"productId\":\"coins\"}"));
        assertTrue(Util.isLite(context(), PUBLIC_KEY));
        // Only the test makes a paid answer: a completed purchase of the full sku unlocks.
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null), new Purchase("inapp", "{\"productId\":\"" + ActivityBuyFullVersion.FULL_VERSION_SKU + "\"}"));
        assertFalse(Util.isLite(context(), PUBLIC_KEY));
    }

    @Test
    public void iapHandler_withUnpaidBilling_findsNoLicensedSkuAndKeepsAds() throws Exception {
        // The handler refuses the main thread, as billing calls block.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // Each blocking call goes to the worker and is awaited for at most 30 seconds, so a
            // hang fails the test instead of stalling it.
            assertFalse(worker.submit(() -> IapHandler.isAnyLicensed()).get(30, TimeUnit.SECONDS));
            assertFalse(worker.submit(() -> IapHandler.isAnyLicensedOrInTrialPeriod(false)).get(30, TimeUnit.SECONDS));
            IapHandler handler = worker.submit(IapHandler::getIapHandler).get(30, TimeUnit.SECONDS);
            // An Sku carrying only the full version id. With no purchases known, getPurchase finds
            // nothing.
            Sku full = new Sku().setId(ActivityBuyFullVersion.FULL_VERSION_SKU);
            assertNull(worker.submit(() -> handler.getPurchase(full)).get(30, TimeUnit.SECONDS));
            // consume is called directly on the test thread. For a purchase that is not owned, its
            // result reports failure instead of throwing.
            IapHandler.PurchaseResult consumed = handler.consume(new Purchase("inapp", "{\"productId\":\"full\"}"));
            assertTrue("nothing owned, nothing to consume", consumed.iabResult.isFailure());
        } finally {
            // Interrupts any call still running after a timeout and stops the worker from taking
            // more.
            worker.shutdownNow();
        }
        // These cached answers are read without the worker: nothing is licensed, and ads stay on.
        assertFalse(IapHandler.isAnyLicensedCache(true));
        assertTrue(IapHandler.areAdsEnabled());
    }

    // ------------------------------------------------------------------ refused licence

    @Test
    public void licence_refusedByServer_leavesTheAppUnlicensed() {
        AtomicInteger allowed = new AtomicInteger();
        AtomicInteger refused = new AtomicInteger();
        License license = new License(context(), PUBLIC_KEY);

        // check takes an allow callback and a refuse callback. The refuse callback runs exactly
        // once and the method returns false.
        boolean licensed = license.check(allowed::incrementAndGet, refused::incrementAndGet);

        assertFalse(licensed);
        assertEquals(0, allowed.get());
        assertEquals(1, refused.get());
        // The refusal is also stored, so the static isLicensed reads false for this context, and
        // the Single form with argument 0 yields false as well.
        assertFalse(License.isLicensed(context()));
        assertFalse(license.check(0).blockingGet());
    }

    @Test
    public void licence_checkedRightAway_isStoredAsUnlicensed() {
        // Only the constructor runs here, so the unlicensed state checked next comes from
        // construction alone.
        new License(context(), false, true, PUBLIC_KEY);
        assertFalse(License.isLicensed(context()));
    }

    // ------------------------------------------------------------------ purchase signatures

    @Test
    public void verifyPurchase_acceptsOnlyDataSignedWithTheKey() throws Exception {
        // Two fresh 2048-bit RSA pairs. One signs and verifies; the other produces a well-formed
        // signature that must still fail.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        KeyPair otherKeyPair = generator.generateKeyPair();
        // The key is passed as Base64 of the encoded public key, which getEncoded returns in X.509
        // form for RSA.
        String publicKey = java.util.Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        // purchaseState is flipped below to make tampered data.
        String data = "{\"orderId\":\"12999763169054705758.1371079406387615\",\"productId\":\"full\",\"purchaseState\":0}";
        String signature = sign(keyPair, data);

        // The last argument is the product id. Only when key, data and signature all match is the
        // answer true.
        assertTrue("valid", Security.verifyPurchase(publicKey, data, signature, "full"));

        String tamperedData = data.replace("\"purchaseState\":0", "\"purchaseState\":1");
        assertFalse("tampered data", Security.verifyPurchase(publicKey, tamperedData, signature, "full"));
        byte[] signatureBytes = java.util.Base64.getDecoder().decode(signature);
        // Flipping one bit of byte 10 keeps valid Base64 but breaks the RSA signature.
        signatureBytes[10] ^= 1;
        String tamperedSignature = java.util.Base64.getEncoder().encodeToString(signatureBytes);
        assertFalse("tampered signature", Security.verifyPurchase(publicKey, data, tamperedSignature, "full"));
        assertFalse("signed by another key", Security.verifyPurchase(publicKey, data, sign(otherKeyPair, data), "full"));
        assertFalse("signature not Base64", Security.verifyPurchase(publicKey, data, "not*base64", "full"));

        // Empty inputs and a null signature answer false, while a key text that is not Base64 of a
        // key throws IllegalArgumentException to the caller.
        assertFalse("empty data", Security.verifyPurchase(publicKey, "", signature, "full"));
        assertFalse("empty signature", Security.verifyPurchase(publicKey, data, "", "full"));
        assertFalse("empty key", Security.verifyPurchase("", data, signature, "full"));
        assertFalse("no signature", Security.verifyPurchase(publicKey, data, null, "full"));
        try {
            Security.verifyPurchase("not a key", data, signature, "full");
            fail("a malformed key is thrown to the caller");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void base64_decodesStandardBase64AndRejectsTheRest() throws Exception {
        // A fixed seed makes the random bytes, and so any failure, repeatable.
        Random random = new Random(7);
        // Lengths 0 to 39 cover every remainder modulo 3, so all padding forms are decoded: none,
        // one = and two ==.
        for (int length = 0; length < 40; length++) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            String encoded = java.util.Base64.getEncoder().encodeToString(bytes);
            assertArrayEquals(bytes, Base64.decode(encoded));
            // The regex inserts a newline after every four characters, so a 12-character encoding
            // gains three newlines, the last at the very end, and the same bytes must still come
            // back.
            assertArrayEquals("line breaks are skipped", bytes, Base64.decode(encoded.replaceAll("(.{4})", "$1\n")));
        }
        // Missing padding is accepted: seven characters without the trailing = still decode.
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), Base64.decode("aGVsbG8"));
        // Each text is rejected for a different reason: a character outside the alphabet, a lone
        // character, three padding signs, padding inside the text, the URL-safe -, and a final
        // group left short by its padding.
        for (String bad : new String[]{"aGVsbG8*", "a", "aGVsbG8===", "aG=VsbG8", "aGVs-G8=", "aGVsbA="}) {
            try {
                Base64.decode(bad);
                fail("accepted " + bad);
            } catch (Base64DecoderException expected) {
            }
        }
    }

    private static String sign(KeyPair keyPair, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded by the JDK, which is the form
        // verifyPurchase accepts in the valid case above.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return java.util.Base64.getEncoder().encodeToString(signer.sign());
    }
}
