package com.fenvabex.utils.ff;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.RequestSubmitUtils;
import com.fenvabex.utils.ff.google.R;
import com.plist.PListXMLHandler;
import com.plist.PListXMLParser;
import com.plist.domain.Array;
import com.plist.domain.Dict;
import com.plist.domain.PListObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wj.utils.WJUtils;

/**
 * Bridges Google Play Billing and the game. It reads product ids from the bundled plist and syncs
 * their details from Play. It then reports purchases either through server validation requests or
 * through the JNI callback, and keeps subscription and entitlement state in the "userdatas" shared
 * preferences.
 */
@SuppressWarnings("deprecation")
public class BillingManager implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    private static final String IAP_FOLDER_PATH = "store";
    private static final String IAP_FILE_NAME = "productInfo.plist";

    /**
     * Separates the action code from its payload in strings passed to mIabJniCallback, e.g.
     * "12100##@##a|||b".
     */
    private static final String IabJniParamSeparator = "##@##";

    /**
     * Both times are stored as strings of seconds since the epoch; the expiry is "-1" after a
     * query that found no subscription.
     */
    private static final String SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime";
    private static final String SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime";
    private static final String OWNED_ENTITILEMENT_KEY = "OwnedEntitlement";

    private static final String LOG_TAG = "FENVABEX_GP_IAB";

    /**
     * Result codes for the game; only Success causes sendPurchaseResultWithSDKValidation to send
     * anything.
     */
    public enum IabResult {
        Success(0),
        RepeatedPurchase(1),
        UserCancelled(100),
        InvalidReceipt(200),
        InvalidSku(300),
        Other(400);

        private int value;

        private IabResult(int value) {
            this.value = value;
        }

    }

    /**
     * The value is the action code that leads every string sent through mIabJniCallback.
     */
    public enum IabCallbackAction {
        SyncFinished(12100),
        PurchaseFinished(12110), // Only Use this in Server Side Validation Mode.
        SubscriptionStatusChecked(12200);

        private int value;

        private IabCallbackAction(int value) {
            this.value = value;
        }
    }

    public interface IabJniCallbackInterface {
        void callIabCSharpFunc(String val);
    }

    /**
     * Static, so the callback set by one instance is shared by every instance of this class.
     */
    private static IabJniCallbackInterface mIabJniCallback;

    // Billing Result Response Code
    private int mBillingClientResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * Replaced in the constructor from the manifest meta-data; verifyValidSignature throws while
     * it still contains "CONSTRUCT_YOUR".
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    // Sku Detail Sync Status
    private static final int SKU_SYNC_NOT_STARTED = 0;
    /**
     * Sku detail sync runs in order NOT_STARTED, then INAPP_FINISHED, then SUBS_FINISHED.
     * onSkuDetailsResponse uses this phase to tell which query a response belongs to.
     */
    private static final int SKU_SYNC_INAPP_FINISHED = 1;
    private static final int SKU_SYNC_SUBS_FINISHED = 2;

    /**
     * getSkuDetails returns null, and so no purchase can start, until this reaches
     * SKU_SYNC_SUBS_FINISHED.
     */
    private int mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED;

    // User Validation Mode
    public enum ValidationType {
        None,
        SDKValidation
    }

    /**
     * Selects how every purchase outcome is reported: SDKValidation goes through
     * sendPurchaseResultWithSDKValidation, None through onSuccessfulPurchaseWithoutValidation or
     * WJUtils.
     */
    private ValidationType validationType = ValidationType.SDKValidation;

    private FFUtilsGoogle mUtils;

    // The Billing Client Object
    private BillingClient mBillingClient;

    // The Activity Object
    private Activity mActivity;

    // True If Service Connected
    private boolean mIsServiceConnected;

    // The User ID Sent Along With the Purchase Info.
    private String mUserId;

    // Used to consume entitlement purchases in test environment.
    private boolean mConsumeEntitlementInTesting = false;

    // The Original Consumable IAB Sku List From Plist file.
    private ArrayList<String> mOriginalConsumableSkuList = new ArrayList<>();

    // The Original Entitlement IAB Sku List From Plist file.
    private ArrayList<String> mOriginalEntitlementSkuList = new ArrayList<>();

    // The Original Subscription IAB Sku List From Plist file.
    private ArrayList<String> mOriginalSubsSkuList = new ArrayList<>();

    // The InApp IAB Item Detail List
    private HashMap<String, SkuDetails> mInAppSkuDetailsMap = new HashMap<>();

    // The Subscription IAB Item Detail List
    private HashMap<String, SkuDetails> mSubsSkuDetailsMap = new HashMap<>();

    // Tokens to be Consumed
    private Set<String> mTokensToBeConsumed;

    // Query Result Flag
    private boolean mQueryOnStartUpFinished = false;

    // Owned Entitlements. A Place to Save all Iab Product IDs of the Entitlement type. There shall be only a few
    // item in this list.
    private HashSet<String> mOwnedEntitlements = new HashSet<String>();

    // Owned Purchases. A Place to Used to Save All the Owned Purchases of the Current User. There shall be only a
    // few item in this list.
    private HashSet<Purchase> mOwnedPurchases = new HashSet<Purchase>();

    // The Iab Sku ID of the last purchase flow started, used to recognise the game's purchase in
    // later results.
    private String mCurrentPurchaseSkuId = null;

    // Basically used when we need to check owned Iab Item.
    private boolean mConsumeWhenQueryFinished = false;

    // The last purchase passed to consumeAsync; the consume listener submits it to the server.
    private Purchase mPurchase;

    // When Sending Data Back to Game, It Shall be an Game Initiate Transaction.
    private boolean isGameTransaction = false;

    // CallBack after Consume the Consumable Iab Product. It will call Server Side Service in Finally.
    private ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.i(LOG_TAG, "Purchase Successfully Consumed : " + purchaseToken);
            // The token is removed whatever the result code, so a later query may schedule the
            // same token again.
            mTokensToBeConsumed.remove(purchaseToken);
            // mPurchase is the purchase passed to the most recent consumeAsync call, which is not
            // always the one this token belongs to.
            if (mPurchase != null) {
                mOwnedPurchases.remove(mPurchase);
                // Submit to Server Side...
                String skuId = "";
                // Keeps the last sku of the purchase; an empty list leaves "".
                for (String sku : mPurchase.getSkus()) {
                    skuId = sku;
                }
                RequestSubmitUtils.fenvabexGoogleServices(mPurchase.getPackageName(), skuId, mPurchase.getPurchaseToken());
            }
        }
    };

    // Used when acknowledging a purchase of 'Entitlement' or 'Subscription' Item
    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(LOG_TAG, "Acknowledge Purchase Result : " + billingResult.getResponseCode());
        }
    };

    // Constructor
    public BillingManager(final Activity activity, FFUtilsGoogle utils) {
        Log.d(LOG_TAG, "Creating Billing client.");
        mUtils = utils;
        mActivity = activity;
        // Built on the application context so the client does not hold the activity. This class is
        // its purchases listener, so every purchase result arrives in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity.getApplication())
                .enablePendingPurchases().setListener(this).build();

        // Must be set before any purchase arrives, since verifyValidSignature reads it on every
        // purchase.
        BASE_64_ENCODED_PUBLIC_KEY = MetaDataUtils.getString(mActivity, "GOOGLE_IAB_SIGNATURE_BASE64");

        Log.d(LOG_TAG, "Starting setup.");
        if (!mBillingClient.isReady()) {
            Log.d(LOG_TAG, "BillingService Start Connection on Start Up");
            // Runs only if setup returns OK; on failure nothing is queried until a later service
            // request reconnects.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    // Notifying the listener that billing client is ready
                    Log.d(LOG_TAG, "BillingService Setup successful. ");
                    /*
                     * 在启动初始化时，如果还没有检索过sku detail，则执行检索.
                     * 在从store文件夹读出产品信息后，我们从Google服务器上检索这些产品的详细信息
                     *
                     * */
                    if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                        // Sku details must come first: the purchase query that follows in
                        // onSkuDetailsResponse dispatches by the sku lists this fills.
                        querySkuDetailsOnStart();
                    } else {
                        // Details are already synced or in progress, so only owned purchases are
                        // refreshed.
                        queryPurchases(false);
                    }
                }
            });
        }
    }

    /*
     * 设置用户认证方式，使用SDK认证，还是关闭认证
     * */
    public void setValidationType(ValidationType validationType) {
        this.validationType = validationType;
    }

    /*
     * 允许inapp正常测试
     * */
    public void enableConsumeEntitlementInTesting() {
        mConsumeEntitlementInTesting = true;
    }

    /**
     * Stored statically; syncIabInfo and checkSubscriptionStatus send nothing to the game while it
     * is null.
     */
    public void setIabJniCallback(IabJniCallbackInterface callback) {
        mIabJniCallback = callback;
    }

    /*
     * 可以使用checkSubscriptionStatus()来检查订阅商品的过期时间，用于获取在本次应用启动周期应用中的订阅状态。
     * 例如，当用户在启动后订阅的情况，检查订阅状态的标准，只能是在下次启动。因此，展开这个功能以便在本次启动期间
     * 获得用户订阅的过期时间。
     * */
    public void checkSubscriptionStatus() {
        if (validationType == ValidationType.SDKValidation) {
            if (mIabJniCallback != null) {
                // "0" means no subscription has been recorded yet; "-1" is written once a purchase
                // query finds none.
                String expiryTimeStr = readSharedPreferences(SUBS_EXPIRY_TIME_KEY, "0");
                int actionCode = IabCallbackAction.SubscriptionStatusChecked.value;
                mIabJniCallback.callIabCSharpFunc(actionCode + IabJniParamSeparator + expiryTimeStr);
            }
        } else if (validationType == ValidationType.None) {
            // The payload is the stored expiry in seconds.
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_SUBSCRIPTION, 0, readSharedPreferences(SUBS_EXPIRY_TIME_KEY, "0"));
        }
    }

    /*
     * When Using Server Validation Mode, We Should Know the entitlements we have set already.
     * Return All saved Entitlement sku ids, separated by "|||".
     * 在使用服务器验证的方式时，我们应该知道，哪些权利已经设置在咱们这儿了。返回所有已保存的权利商品ID。
     * */
    public String getOwnedEntitlements() {
        // Written only by syncIabInfo when at least one entitlement is owned; "" until then.
        return readSharedPreferences(OWNED_ENTITILEMENT_KEY, "");
    }

    /*
     * Query All the Sku detail Info From Server On start up.
     * 在启动时从服务器查询所有的Sku详细信息
     * */
    public void querySkuDetailsOnStart() {
        // Read Local Iab Plist file For Sku ID
        // 读本地iab Plist文件得到Sku ID
        readLocalIabInfo();

        // Query Sku Detail Info From Server
        // 从服务器查询Sku详细信息
        // We need know the status of sync finished and subs sku list
        // 我们需要知道同步状态完成和subs dku列表,在启动时
        // during start up, so when we, later in the onSkuResponse()
        // relaize query detail finished, we can check its sync status.
        ArrayList<String> skuList = new ArrayList<>();
        // In-app skus (consumables and entitlements) are queried first, in one request.
        skuList.addAll(mOriginalConsumableSkuList);
        skuList.addAll(mOriginalEntitlementSkuList);
        // The branches skip any empty phase, so the state machine still ends at SUBS_FINISHED and
        // queryPurchases still runs. For example, with only subscriptions, the phase jumps
        // straight to INAPP_FINISHED.
        if (skuList.size() > 0) {
            Log.d(LOG_TAG, "Query InApp IAB Item. Count : " + skuList.size());
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, this);
        } else if (mOriginalSubsSkuList.size() > 0) {
            mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED;
            Log.d(LOG_TAG, "Query Subscription Item. Count : " + mOriginalSubsSkuList.size());
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this);
        } else {
            Log.w(LOG_TAG, "No IAB Item in " + IAP_FILE_NAME + ". Please Check the File");
            // Nothing to sync; mark done so the cache is written and purchases are still queried.
            mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
            writeCacheIabFile();
            queryPurchases(false);
        }
    }

    /*
     * After Query Sku Detail from server, put the result in the mSkuDetailsMap, if query runs
     * properly.
     * 在查询sku详细信息后，从服务器端，把结果放到mSkuDetailsMap，如果查询正常运行。
     * */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Query Status The Same, Check the Cached Value, Just in Order to Find Bugs...
        // 查询状态是相同的，在检查缓存值，为了查找错误...
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // Phase NOT_STARTED means this is the in-app response.
            if (mSkuDetailsSyncStatus == SKU_SYNC_NOT_STARTED) {
                for (SkuDetails details : skuDetailsList) {
                    Log.d(LOG_TAG, "InApp Sku Detail : " + details);
                    mInAppSkuDetailsMap.put(details.getSku(), details);
                }
                // The subscription query reuses this listener, so the phase is moved first for the
                // response to be read as subscriptions.
                if (mOriginalSubsSkuList.size() > 0) {
                    mSkuDetailsSyncStatus = SKU_SYNC_INAPP_FINISHED;
                    querySkuDetailsAsync(BillingClient.SkuType.SUBS, mOriginalSubsSkuList, this);
                } else {
                    mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                    writeCacheIabFile();
                    queryPurchases(false);
                }
            } else if (mSkuDetailsSyncStatus == SKU_SYNC_INAPP_FINISHED) {
                // Phase INAPP_FINISHED means this is the subscription response.
                for (SkuDetails details : skuDetailsList) {
                    Log.d(LOG_TAG, "Subscription Sku Detail : " + details);
                    mSubsSkuDetailsMap.put(details.getSku(), details);
                }
                mSkuDetailsSyncStatus = SKU_SYNC_SUBS_FINISHED;
                writeCacheIabFile();
                queryPurchases(false);
            }
        } else {
            Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + billingResult.getResponseCode()
                    + ". Message : " + billingResult.getDebugMessage() + ". Phase : " + mSkuDetailsSyncStatus);
            // Any failure drops both maps and restarts the sync from the beginning, so
            // getSkuDetails returns null until a full sync succeeds.
            mInAppSkuDetailsMap.clear();
            mSubsSkuDetailsMap.clear();
            mSkuDetailsSyncStatus = SKU_SYNC_NOT_STARTED;
        }
    }

    /*
     * 读取SKU id和IAB类型Plist文件
     * */
    public void readLocalIabInfo() {
        // Appends to the three sku lists without deduplication, so each call adds the plist's
        // entries again.
        InputStream input;
        try {
            // Reads assets/store/productInfo.plist; its root must be an array of dicts, each with
            // a "productID" key.
            input = mActivity.getAssets().open(IAP_FOLDER_PATH + "/" + IAP_FILE_NAME);
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());
            parser.parse(input);
            Array rootInfoList = (Array) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();
            String productIdKey = "productID";
            String productTypeKey = "productType";
            String productId;
            int productType;
            // By Default, product Type is consumable
            com.plist.domain.String defaultProductType = new com.plist.domain.String();
            // A dict without "productType" counts as type 2, a consumable.
            defaultProductType.setValue("2");
            for (PListObject productInfo : rootInfoList) {
                Dict infoDict = (Dict) productInfo;
                productId = infoDict.getConfiguration(productIdKey).getValue();
                // productType must parse as an integer; 1 means entitlement, 2 means consumable,
                // and any other number means subscription.
                productType = Integer.parseInt(infoDict.getConfigurationWithDefault(productTypeKey,
                        defaultProductType).getValue());
                // 1 = entitlement, 2 = consumable, anything else = subscription
                if (productType == 1) {
                    mOriginalEntitlementSkuList.add(productId);
                } else if (productType == 2) {
                    mOriginalConsumableSkuList.add(productId);
                } else {
                    mOriginalSubsSkuList.add(productId);
                }
                Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : " + productId + ", Iab Type - " + productType);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.");
        }
    }

    public boolean writeCacheIabFile() {
        // Writes to <files dir>/store/productInfo.plist, listing only skus whose details Play
        // returned.
        String iapPlistFile = mActivity.getFilesDir().getAbsolutePath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
        Log.d(LOG_TAG, "Write IAB Cache File to " + iapPlistFile);
        try {
            // Creates the "store" parent directory if it is missing.
            File storeDir = new File(iapPlistFile.substring(0, iapPlistFile.lastIndexOf('/')));
            if (!storeDir.exists()) {
                storeDir.mkdirs();
            }
            // append is false, so each sync overwrites the previous cache.
            FileWriter writer = new FileWriter(iapPlistFile, false);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);

            bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bufferedWriter.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" " +
                    "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            bufferedWriter.write("<plist version=\"1.0\">\n");
            bufferedWriter.write("<array>\n");
            // HashMap order, so entry order in the file is not fixed; in-app entries always come
            // before subscriptions.
            for (String id : mInAppSkuDetailsMap.keySet()) {
                bufferedWriter.write(buildSkuInfoString(mInAppSkuDetailsMap.get(id)));
            }
            for (String id : mSubsSkuDetailsMap.keySet()) {
                bufferedWriter.write(buildSkuInfoString(mSubsSkuDetailsMap.get(id)));
            }
            bufferedWriter.write("</array>\n");
            bufferedWriter.write("</plist>");

            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String buildSkuInfoString(SkuDetails skuDetails) {
        // Name, id and description are all the sku id. The numeric price is micros divided by one
        // million, e.g. 990000 becomes 0.99.
        return "\t<dict>\n" +
                "\t\t<key>productName</key>\n" +
                "\t\t<string>" + skuDetails.getSku() + "</string>\n" +
                "\t\t<key>productID</key>\n" +
                "\t\t<string>" + skuDetails.getSku() + "</string>\n" +
                "\t\t<key>productDescription</key>\n" +
                "\t\t<string>" + skuDetails.getSku() + "</string>\n" +
                "\t\t<key>productPriceNumber</key>\n" +
                "\t\t<string>" + skuDetails.getPriceAmountMicros() / 1000000f + "</string>\n" +
                "\t\t<key>productPrice</key>\n" +
                "\t\t<string>" + skuDetails.getPriceAmountMicros() / 1000000f + "</string>\n" +
                "\t\t<key>productLocalizedPrice</key>\n" +
                "\t\t<string>" + skuDetails.getPrice() + "</string>\n" +
                "\t\t<key>productCurrencyCode</key>\n" +
                "\t\t<string>" + skuDetails.getPriceCurrencyCode() + "</string>\n" +
                "\t</dict>\n";

    }

    /**
     * SERVICE_DISCONNECTED until the first setup callback; afterwards the code of the most recent
     * setup, OK or not.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Callback from Google Play IAB
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(LOG_TAG, "Purchase Result - Code : " + billingResult.getResponseCode() +
                ", Message : " + billingResult.getDebugMessage());

        // Each purchase is checked and dispatched by its sku list in handlePurchase.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // mCurrentPurchaseSkuId is the sku of the last flow started by initiatePurchaseFlow.
            if (!mOriginalConsumableSkuList.contains(mCurrentPurchaseSkuId)) {
                String alertTitle = mActivity.getString(R.string.purchase_success_title);
                String alertMessage = mActivity.getString(R.string.purchase_owned_msg);
                alert(mActivity, alertTitle, alertMessage);
                if (validationType == ValidationType.SDKValidation) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase);
                } else if (validationType == ValidationType.None) {
                    onSuccessfulPurchaseWithoutValidation(null);
                }
            } else {
                // An owned consumable has not been consumed yet; query with the consume flag so
                // onQueryPurchasesFinished consumes it.
                queryPurchases(true);
            }
        } else {
            String alertTitle = mActivity.getString(R.string.purchase_fail_title);
            String alertMessage = mActivity.getString(R.string.purchase_fail_msg);
            alert(mActivity, alertTitle, alertMessage);
            // Every other failure shows the failure dialog; only cancellation is reported apart
            // from other errors.
            if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                if (validationType == ValidationType.SDKValidation) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.UserCancelled);
                } else if (validationType == ValidationType.None) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL, 0, "1"); // User Cancel
                }
            } else {
                if (validationType == ValidationType.SDKValidation) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                } else if (validationType == ValidationType.None) {
                    WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL, 0, "2"); // Purchase Failed
                }
            }
        }
    }

    /**
     * mUserId goes into the order info built for server validation.
     */
    public void purchaseItem(String skuId, String userId) {
        mUserId = userId; // Used in Before Directly Purchase
        initiatePurchaseFlow(skuId);
    }


    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String skuId) {
        // Any sku not in the subscription list is bought as INAPP.
        String billingType = mOriginalSubsSkuList.contains(skuId) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        initiatePurchaseFlow(skuId, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        final String oldSkuId = null;
        initiatePurchaseFlow(skuId, oldSkuId, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final String oldSkuId,
                                     final String billingType) {
        // Returns null both for unknown skus and before the detail sync has fully finished.
        final SkuDetails skuDetails = getSkuDetails(skuId, billingType);
        if (skuDetails == null) {
            Log.e(LOG_TAG, "Unknown SKU " + skuId + " For Purchase.");
            return;
        }

        // Set before the flow launches, so the purchase callback and later queries can match
        // results to this sku.
        mCurrentPurchaseSkuId = skuId;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * billingType selects the map; a sku found only in the other map still returns null.
     */
    public SkuDetails getSkuDetails(String skuId, String billingType) {
        if (mSkuDetailsSyncStatus != SKU_SYNC_SUBS_FINISHED) {
            return null;
        }
        if (billingType.equals(BillingClient.SkuType.INAPP) && mInAppSkuDetailsMap.containsKey(skuId)) {
            return mInAppSkuDetailsMap.get(skuId);
        } else if (billingType.equals(BillingClient.SkuType.SUBS) &&
                mSubsSkuDetailsMap.containsKey(skuId)) {
            return mSubsSkuDetailsMap.get(skuId);
        }
        return null;
    }

    /**
     * Return the current activity.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the interaction with Google Play Billing. Call this when the Activity ends.
     */
    public void destroy() {
        Log.d(LOG_TAG, "Destroying the manager.");
        // After this, onQueryPurchasesFinished ignores results because the client is null.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Query Google Play Billing for the details of the given skus.
     * <p>
     * The result is delivered to the given listener.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // If the service is disconnected, the query waits until a reconnect succeeds.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), listener);
            }
        });
    }

    /**
     * Handle a new purchase - verify its signature and dispatch it by product type.
     *
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
        // Purchases with a bad signature are dropped before any consume, acknowledge or report
        // step.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // Don't update the UI if the purchase is not valid.
            Log.i(LOG_TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d(LOG_TAG, "Got a verified purchase: " + purchase);

        Log.d(LOG_TAG, "Got a verified purchase: " + purchase);

        // Dispatch keys on the last sku of the purchase; an empty sku list leaves "", which
        // matches no list and goes to the subscription branch.
        String skuId = "";
        for (String sku : purchase.getSkus()) {
            skuId = sku;
        }
        // Only PURCHASED is handled; PENDING and other states do nothing here.
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            // Checked in this order: consumable, entitlement, then everything else as a
            // subscription.
            if (mOriginalConsumableSkuList.contains(skuId)) {
                handleConsumablePurchase(purchase);
            } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                // Only entitlements are submitted here; consumables are submitted from the consume
                // listener.
                handleEntitlementPurchase(purchase);
                // Submit to Server Side...
                RequestSubmitUtils.fenvabexGoogleServices(purchase.getPackageName(), skuId, purchase.getPurchaseToken());
            } else {
                handleSubscriptionPurchase(purchase);
            }
        } else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
            // Pending purchases are not handled here.
        }
    }

    private void handleConsumablePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            // Grant the item to the user, and then consume it.
            if (validationType == ValidationType.SDKValidation) {
                // In SDK mode the consumable is not consumed here. It is consumed after the game
                // calls finishTransaction, which queries with the consume flag.
                sendPurchaseResultWithSDKValidation(purchase, IabResult.Success);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(purchase);
                // The game is told before the consume, so the report does not wait on the consume
                // result.
                consumeAsync(purchase);
            }
        }
    }

    private void handleEntitlementPurchase(Purchase purchase) {
        Log.d(LOG_TAG, "handleEntitlementPurchase:" + purchase);
        Log.d(LOG_TAG, "handleEntitlementPurchase purchase:" + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            // Grant the item to the user, and then acknowledge it.
            if (validationType == ValidationType.SDKValidation) {
                sendPurchaseResultWithSDKValidation(purchase, IabResult.Success);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(purchase);
                // Acknowledges only once; acknowledgeAsync also schedules a consume.
                if (!purchase.isAcknowledged()) {
                    acknowledgeAsync(purchase);
                }
            }
        }
    }

    /**
     * Records the expiry before reporting, so checkSubscriptionStatus reads the new time.
     */
    private void handleSubscriptionPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            // Grant the item to the user, and then acknowledge it.
            // Calc Time Period for the Purchase
            calcSubscriptionExpiryTime(purchase);

            if (validationType == ValidationType.SDKValidation) {
                sendPurchaseResultWithSDKValidation(purchase, IabResult.RepeatedPurchase);
            } else if (validationType == ValidationType.None) {
                onSuccessfulPurchaseWithoutValidation(purchase);
            }
            // The acknowledge runs in both validation modes.
            if (!purchase.isAcknowledged()) {
                acknowledgeAsync(purchase);
            }
        }
    }

    /**
     * transactionId is not read. The flag makes onQueryPurchasesFinished consume the pending
     * consumable of mCurrentPurchaseSkuId instead of reporting it again.
     */
    public void finishTransaction(String transactionId) {
        Log.d(LOG_TAG, "Finish Transaction Call From Game.");
        isGameTransaction = true;
        queryPurchases(true);
    }

    /**
     * A null purchase returns after logging. Only IabResult.Success builds and sends order info;
     * other results send nothing.
     */
    public void sendPurchaseResultWithSDKValidation(final Purchase purchase, final IabResult finishValue) {
        Log.d(LOG_TAG, "sendPurchaseResultWithSDKValidation");
        if (purchase == null) {
            Log.w(LOG_TAG, " Purchase is null");
            return;
        }
        String skuId = "";
        for (String sku : purchase.getSkus()) {
            skuId = sku;
        }

        if (finishValue == IabResult.Success) {
            // Order info fields in order: sku, order id, Base64 of the purchase JSON without line
            // breaks, signature, user id, then 0.
            StringBuffer orderInfo = new StringBuffer()
                    .append(skuId).append("|||")
                    .append(purchase.getOrderId()).append("|||")
                    .append(Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim()).append("|||")
                    .append(purchase.getSignature()).append("|||")
                    .append(mUserId).append("|||")
                    .append(0);
            mUtils.requestServerValidation(orderInfo.toString());
        }
    }

    /**
     * Requires a non-null purchase, since its skus are read at once.
     */
    public void onSuccessfulPurchaseWithoutValidation(final Purchase purchase) {
        String skuId = "";
        for (String sku : purchase.getSkus()) {
            skuId = sku;
        }
        // Same field layout as in sendPurchaseResultWithSDKValidation.
        StringBuffer orderInfo = new StringBuffer()
                .append(skuId).append("|||")
                .append(purchase.getOrderId()).append("|||")
                .append(Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim()).append("|||")
                .append(purchase.getSignature()).append("|||")
                .append(mUserId).append("|||")
                .append(0);
        mUtils.requestServerValidation(orderInfo.toString());
    }

    /**
     * Requires the sku's entry in mSubsSkuDetailsMap; a missing entry throws NullPointerException.
     */
    public void calcSubscriptionExpiryTime(Purchase purchase) {
        // Purchase time is in milliseconds, so seconds = ms / 1000, e.g. 1700000000123 becomes
        // 1700000000.
        long purchaseTimeInSecond = purchase.getPurchaseTime() / 1000;
        long timePeriodInSecond;
        long extraTimeInSecond;
        String skuId = "";
        for (String sku : purchase.getSkus()) {
            skuId = sku;
        }
        timePeriodInSecond = parseISO8601TimePeriod(mSubsSkuDetailsMap.get(skuId).getSubscriptionPeriod());
        extraTimeInSecond = parseISO8601TimePeriod(mSubsSkuDetailsMap.get(skuId).getSubscriptionPeriod());
        // Stored purchase time, or 0 if none is stored yet or the last query found no
        // subscription.
        long savedPurchaseTimeInSecond = Long.parseLong(readSharedPreferences(SUBS_PURCHASE_TIME_KEY, "0"));
        long expiryTimeInSecond;
        // The first purchase seen stores its own time, which the later branches compare against.
        if (savedPurchaseTimeInSecond == 0) {
            // If it's the first subscription item bought.
            writeSharedPreferences(SUBS_PURCHASE_TIME_KEY, String.valueOf(purchaseTimeInSecond));
            if (extraTimeInSecond <= 0) {
                expiryTimeInSecond = purchaseTimeInSecond + timePeriodInSecond;
            } else {
                expiryTimeInSecond = purchaseTimeInSecond + extraTimeInSecond;
            }
        } else if (purchaseTimeInSecond != savedPurchaseTimeInSecond) {
            // The transaction is not the first one, which means we have already checked the
            // Transaction before. This is either the Callback Method or Query inventory.
            expiryTimeInSecond = purchaseTimeInSecond + timePeriodInSecond;
        } else {
            // Same purchase as the stored one; the expiry is its time plus the period, e.g.
            // 1700000000 plus P1M (2678400) gives 1702678400.
            if (extraTimeInSecond <= 0) {
                // The transaction is not the first one, which means we have already checked the
                // Transaction before.
                expiryTimeInSecond = purchaseTimeInSecond + timePeriodInSecond;
            } else {
                // The transaction is not the first one, which means we have already checked the
                // Transaction before. This is the result of OnPurchaseUpdate Method. Add
                // the Extra Time to Expiry Time
                expiryTimeInSecond = purchaseTimeInSecond + extraTimeInSecond;
            }
        }

        // Read back by checkSubscriptionStatus.
        writeSharedPreferences(SUBS_EXPIRY_TIME_KEY, String.valueOf(expiryTimeInSecond));
        Log.d(LOG_TAG, "Set Subscription Expiry Time : " + expiryTimeInSecond);
    }

    // Helper Method to parse the Subscription Time Info, returns the period length in seconds
    private long parseISO8601TimePeriod(String timeInString) {
        // Comparison ignores case. Only the listed periods are known.
        if (timeInString.equalsIgnoreCase("P3D")) {
            // 3 days × 86400 s.
            return 259200;
        } else if (timeInString.equalsIgnoreCase("P7D") || timeInString.equalsIgnoreCase("P1W")) {
            return 604800;
        } else if (timeInString.equalsIgnoreCase("P1M")) {
            // A month counts as 31 days (31 × 86400).
            return 2678400;
        } else if (timeInString.equalsIgnoreCase("P3M")) {
            // Three months count as 92 days.
            return 7948800;
        } else if (timeInString.equalsIgnoreCase("P6M")) {
            return 15811200;
        } else if (timeInString.equalsIgnoreCase("P1Y")) {
            // A year counts as 366 days; six months count as 183.
            return 31622400;
        } else {
            Log.w(LOG_TAG, "The Time Period " + timeInString + " Is Not In the Known List.");
            // An unknown period gives 0, so the expiry equals the purchase time.
            return 0;
        }
    }

    /**
     * Consumes once per token while a consume is pending; a repeated token returns early.
     */
    public void consumeAsync(Purchase purchase) {
        // Overwrites any earlier value; the consume listener reports whichever purchase was stored
        // last.
        mPurchase = purchase; // 如果需要director传递消息到游戏，则保存setPurchase数据
        // If we've already scheduled to consume this token - no action is needed (this could happen
        // if you received the token when querying purchases inside onReceive() and later from
        // onActivityResult()
        final String purchaseToken = purchase.getPurchaseToken();
        // The token set is created on first use, so the listener's remove call needs at least one
        // consumeAsync first.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(LOG_TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // Added before the request is sent, so a second call made before the reply is skipped.
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response Listener
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
            }
        });
    }

    /**
     * Besides acknowledging, this always also calls consumeAsync on the same purchase.
     */
    public void acknowledgeAsync(final Purchase purchase) {
        final String purchaseToken = purchase.getPurchaseToken();
        // Generating Acknowledge Purchase Response Listener
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgeParams, mAcknowledgePurchaseResponseListener);
            }
        });

        // Consume the purchase as well
        consumeAsync(purchase);
    }

    /**
     * Called when the query of owned purchases has finished.
     *
     * @param purchases List of owned purchases if present.
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || billingResult.getResponseCode() != BillingResponseCode.OK) {
            // Also ends here once destroy has cleared the client.
            Log.w(LOG_TAG, "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(LOG_TAG, "Query inventory was successful.");

        boolean hasSubs = false;

        // Update the UI and purchases inventory with new list of purchases
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != PurchaseState.PURCHASED) {
                    Log.w(LOG_TAG, "Purchase with Unusual State : " + purchase.getPurchaseState());
                    continue;
                }
                String skuId = "";
                for (String sku : purchase.getSkus()) {
                    skuId = sku;
                }
                // Every purchased item is kept for retryIapPurchase; a set prevents duplicates
                // only for equal Purchase objects.
                mOwnedPurchases.add(purchase);
                // Consumables are consumed only on a query started with the consume flag. On the
                // startup query they are just recorded.
                if (mOriginalConsumableSkuList.contains(skuId) && mConsumeWhenQueryFinished) {
                    // We need to know whether we should send this Consume Result to the Game.
                    // If it's a Game initiated Purchase, then game is already waiting for the
                    // purchase.
                    if (mCurrentPurchaseSkuId != null && mCurrentPurchaseSkuId.equals(skuId)) {
                        // Game-confirmed purchases are consumed. Otherwise the game is told first,
                        // and consumption waits for finishTransaction.
                        if (isGameTransaction) {
                            consumeAsync(purchase);
                        } else {
                            sendPurchaseResultWithSDKValidation(purchase, IabResult.Success);
                        }
                        isGameTransaction = false;
                    } else {
                        consumeAsync(purchase);
                    }
                } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                    // Debug Entitlement For Testing Purpose.
                    if (mConsumeEntitlementInTesting) {
                        // Testing mode consumes entitlements so they can be bought again, and
                        // leaves them out of mOwnedEntitlements.
                        consumeAsync(purchase);
                    } else {
                        if (!purchase.isAcknowledged()) {
                            acknowledgeAsync(purchase);
                        }

                        // Add the Current Entitlement to the Owned Entitlement Set
                        mOwnedEntitlements.add(skuId);
                    }
                } else if (mOriginalSubsSkuList.contains(skuId)) {
                    // Any owned subscription keeps the stored subscription times below.
                    hasSubs = true;
                    if (!purchase.isAcknowledged()) {
                        acknowledgeAsync(purchase);
                    }

                    // Add the Calc the Pending Purchase Subscription Item Expiry Date
                    calcSubscriptionExpiryTime(purchase);
                }
            }
        }

        // No subscription found: purchase time resets to "0" and expiry to "-1".
        if (!hasSubs) {
            writeSharedPreferences(SUBS_PURCHASE_TIME_KEY, "0");
            writeSharedPreferences(SUBS_EXPIRY_TIME_KEY, "-1");
        }

        // if we are in the process of startup, call a sync function
        if (!mConsumeWhenQueryFinished && !mQueryOnStartUpFinished) {
            // Runs once, on the first query without the consume flag.
            mQueryOnStartUpFinished = true;
            syncIabInfo();
        }
    }

    /**
     * Does nothing until the startup query has finished.
     */
    public void syncIabInfo() {
        if (!mQueryOnStartUpFinished) {
            return;
        }

        // Sent as the payload when no entitlement is owned; the shared preference is then left as
        // it was.
        String ownedEntitlements = "NoEntitlement";

        if (mOwnedEntitlements.size() > 0) {
            StringBuffer entitlements = new StringBuffer();
            for (String item : mOwnedEntitlements) {
                entitlements.append(item).append("|||");
            }
            // Drops the trailing separator: {"a","b"} gives "a|||b". HashSet order is not fixed.
            ownedEntitlements = entitlements.substring(0, entitlements.length() - 3);
            // Write to Shared Preference
            writeSharedPreferences(OWNED_ENTITILEMENT_KEY, ownedEntitlements);
        }

        if (mIabJniCallback != null) {
            int actionCode = IabCallbackAction.SyncFinished.value;
            StringBuilder builder = new StringBuilder();
            builder.append(actionCode).append(IabJniParamSeparator).append(ownedEntitlements);
            mIabJniCallback.callIabCSharpFunc(builder.toString());
            Log.d(LOG_TAG, "Owned Entitlements : " + builder.toString());
        }
    }

    /**
     * Checks for support for various services, such as subscriptions.
     */
    public boolean areSubscriptionsSupported() {
        // Requires a connected client; it is called from inside the purchase query callback.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            Log.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Resends every owned purchase for validation, with the developer payload in place of the user
     * id and 1 as the last field.
     */
    public void retryIapPurchase() {
        int count = 0;
        for (final Purchase purchase : mOwnedPurchases) {
            count++;
            // Staggered by 200 ms each: the first runs at 200 ms, the third at 600 ms. new
            // Handler() needs a Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String skuId = "";
                    for (String sku : purchase.getSkus()) {
                        skuId = sku;
                    }
                    StringBuffer orderInfo = new StringBuffer()
                            .append(skuId).append("|||")
                            .append(purchase.getOrderId()).append("|||")
                            .append(Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim()).append("|||")
                            .append(purchase.getSignature()).append("|||")
                            .append(purchase.getDeveloperPayload()).append("|||")
                            .append(1);
                    mUtils.requestServerValidation(orderInfo.toString());
                }
            }, count * 200);
        }
    }

    /**
     * Queries the owned in-app purchases (and subscriptions, if supported) and hands the result
     * to onQueryPurchasesFinished.
     *
     * @param consumeWhenQueryFinished to detect the consume flag.
     */
    public void queryPurchases(final boolean consumeWhenQueryFinished) {
        // Stored in a field, so the most recent call decides how every later result is handled.
        this.mConsumeWhenQueryFinished = consumeWhenQueryFinished;
        // Query the purchase async
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final long time = System.currentTimeMillis();
                // In-app purchases are queried first; subscriptions are queried only when the
                // feature is supported.
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> purList) {
                        Log.i(LOG_TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                        if (areSubscriptionsSupported()) {
                            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subsPurchases) {
                                    Log.i(LOG_TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                                    Log.i(LOG_TAG, "Querying subscriptions result code: " + subsResult.getResponseCode());
                                    if (subsResult.getResponseCode() == BillingResponseCode.OK) {
                                        purList.addAll(subsPurchases);
                                    } else {
                                        Log.e(LOG_TAG, "Got an error response trying to query subscription purchases");
                                    }
                                    onQueryPurchasesFinished(billingResult, purList);
                                }
                            });
                            return;
                        } else if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            Log.i(LOG_TAG, "Skipped subscription purchases query since they are not supported");
                        } else {
                            Log.w(LOG_TAG, "queryPurchases() got an error response code: " + billingResult.getResponseCode());
                        }
                        // Called with the in-app result and list as they are when this runs.
                        onQueryPurchasesFinished(billingResult, purList);
                    }
                });
            }
        });
    }

    /**
     * Start a connection to Google Play to enable billing requests to be processed.
     *
     * @param executeOnSuccess Runnable that is executed if the connection succeeds.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // The listener stays registered, so every later setup result updates mIsServiceConnected
        // and mBillingClientResponseCode.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(LOG_TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // The runnable runs only after an OK setup; any other result drops it.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Executes the passed Runnable. If Google Play is not connected, starts a connection
     * to Google Play first, and runs the runnable when the connection succeeds.
     *
     * @param runnable The runnable to execute.
     */
    private void executeServiceRequest(Runnable runnable) {
        // When not connected, each call starts its own connection attempt and runs its runnable
        // only if that attempt succeeds.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Refuses to run with the placeholder key, so a missing manifest key fails loudly instead
        // of rejecting every purchase.
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            // An IOException counts as a bad signature.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public static void alert(final Activity context, final String title, final String msg) {
        // Posted to the UI thread, so billing callbacks on any thread can call this.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strOk = context.getApplicationContext().getString(R.string.ok_button_text);
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setTitle(title);
                dlg.setMessage(msg);
                dlg.setNeutralButton(strOk, null);
                AlertDialog d = dlg.create();
                d.show();
                wrapperDialog(d);
            }
        });
    }

    /**
     * Applied after show(), when the dialog window has its decor view; any failure is logged and
     * ignored.
     */
    private static void wrapperDialog(Dialog dlg) {
        try {
            // Immersive full screen, on API 19 and later only.
            GameUtils.hideWindowNavigationBar(dlg.getWindow());
        } catch (Exception e) {
            LogUtils.D("dialog window full failed.");
        }
    }

    private void writeSharedPreferences(String key, String value) {
        // apply() writes asynchronously; a read right after it in this process sees the new value.
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String readSharedPreferences(String key, String defaultValue) {
        // Same "userdatas" file as writeSharedPreferences.
        SharedPreferences sp = mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }
}
