/*
 * Shows one onboarding screen for a single service, chosen by the arguments bundle, and runs that
 * service's sign-in flow when the login button is pressed: contacts permission, Facebook, a Google
 * account token, Odnoklassniki or Twitter. Every successful flow ends in onLoginSuccess, which
 * records a success stat and passes a service-specific args Bundle to the strategy's next step;
 * failures call sendStat(false), and skip passes skip args instead. The SDK logins start their
 * activities through dirtyHackActivity, so results come back to this fragment's onActivityResult.
 * That method routes each result by request code and by which client field is currently set. The
 * progress dialog lives from onAttach to onDetach and is shown only while a Google token is being
 * fetched.
 */
package com.vk.socialgraph.init

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.vk.bridges.AuthBridge
import com.vk.core.dialogs.VKProgressDialog
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DialogUtils
import com.vk.core.util.OsUtil
import com.vk.core.util.ToastUtils
import com.vk.extensions.onClick
import com.vk.log.L
import com.vk.permission.PermissionHelper
import com.vk.socialgraph.R
import com.vk.socialgraph.SocialGraphUtils
import com.vk.socialgraph.SocialStatSender
import com.vk.socialgraph.list.SocialGraphFriendsFragment
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Arrays
import org.json.JSONObject
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener
import ru.ok.android.sdk.util.OkAuthType
import ru.dalsaza.lite.utils.GmsUtils
import ru.ok.android.sdk.R as OkR

/**
 * Must be created with arguments from createArgs, because onCreate reads the service type from the
 * SERVICE_TYPE key.
 */
class SocialGraphLoginFragment : BaseSocialGraphInitFragment() {

    private lateinit var bigIconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var loginButton: View
    private lateinit var buttonIconView: ImageView
    private lateinit var buttonTextView: TextView
    private lateinit var skipButton: View
    /**
     * Set when a Facebook login starts and cleared by each Facebook callback. While it is set,
     * onActivityResult forwards to it every request code other than 105 and 103.
     */
    private var callbackManager: CallbackManager? = null
    private var progressDialog: VKProgressDialog? = null
    /**
     * Replaced on each Twitter login and never cleared. onActivityResult hands a result to it only
     * when the request code equals its requestCode.
     */
    private var twitterAuthClient: TwitterAuthClient? = null
    /**
     * Read once in onCreate. If the arguments or the SERVICE_TYPE key are missing, the non-null
     * cast throws.
     */
    private lateinit var serviceType: SocialGraphUtils.ServiceType

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.social_graph_login_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceType =
            arguments?.getSerializable("SERVICE_TYPE") as SocialGraphUtils.ServiceType
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created with the attached context and made non-cancelable, so the user cannot dismiss it
        // while a Google token fetch is running.
        progressDialog = VKProgressDialog(context)
        progressDialog!!.setMessage(getString(R.string.loading))
        progressDialog!!.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bigIconView = view.findViewById(R.id.big_icon)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)
        loginButton = view.findViewById(R.id.login_via_button)
        buttonIconView = view.findViewById(R.id.login_via_icon)
        buttonTextView = view.findViewById(R.id.login_via_text)
        skipButton = view.findViewById(R.id.skip)

        bigIconView.setImageResource(
            SocialGraphUtils.getIconRes(
                requireContext(),
                serviceType
            )
        )
        titleView.text = SocialGraphUtils.getTitle(
            requireContext(),
            serviceType
        )
        subtitleView.text = SocialGraphUtils.getSubtitle(
            requireContext(),
            serviceType
        )
        buttonTextView.text = SocialGraphUtils.getButtonText(
            requireContext(),
            serviceType
        )
        val iconId = SocialGraphUtils.getButtonIconRes(
            requireContext(),
            serviceType
        )
        // The button icon is optional. When getButtonIconRes returns null, the icon keeps whatever
        // the inflated layout gave it.
        if (iconId != null) {
            buttonIconView.setImageResource(iconId)
        }
        loginButton.onClick {
            // Each branch only starts an asynchronous flow. The outcome arrives later through SDK
            // callbacks, onActivityResult or the permission helper, never as a return value here.
            when (serviceType) {
                SocialGraphUtils.ServiceType.CONTACTS -> {
                    initContacts()
                }
                SocialGraphUtils.ServiceType.FACEBOOK -> {
                    loginWithFacebook()
                }
                SocialGraphUtils.ServiceType.GMAIL -> {
                    startGoogleLogin()
                }
                SocialGraphUtils.ServiceType.ODNOKLASSNIKI -> {
                    startOkLogin()
                }
                SocialGraphUtils.ServiceType.TWITTER -> {
                    startTwitterLogin()
                }
            }
        }
        skipButton.onClick {
            // Skipping advances the strategy with skip args and reports a skip stat rather than a
            // failure.
            getStrategy()?.next(
                SocialGraphUtils.getSkipArgs(serviceType)
            )
            getStatSender()?.onSkip(
                SocialGraphUtils.getScreen(serviceType),
                SocialStatSender.Status.DEFAULT
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The branch order decides routing. The fixed Google codes 105 (account chooser) and 103
        // (recovery) are checked first. Then a pending callbackManager takes every other code, and
        // only after that are Odnoklassniki and Twitter consulted.
        when {
            // account chooser
            requestCode == 105 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The chooser returns only the account name and type, so the loop looks up the
                    // matching installed Account that fetchToken needs. If nothing matches, or the
                    // chooser was cancelled, nothing happens and no stat is sent.
                    val name = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    val type = data?.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
                    val accountManager = AccountManager.get(activity)
                    for (account in accountManager.accounts) {
                        if (account.name == name && account.type == type) {
                            fetchToken(account)
                            break
                        }
                    }
                }
            }
            // recoverable Google auth error
            requestCode == 103 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // fetchGoogleToken stored this account in the arguments before launching the
                    // recovery intent. The retry uses the same account, and the double-bang throws
                    // if it is absent.
                    val account =
                        arguments!!.getParcelable<Account>("KEY_GMAIL_ACCOUNT")!!
                    fetchToken(account)
                }
                else -> {
                    // A declined recovery only hides the progress dialog. No failure stat is sent.
                    setProgressVisible(false)
                }
            }
            callbackManager != null -> {
                callbackManager?.onActivityResult(requestCode, resultCode, data)
            }
            // hasInstance guards both Odnoklassniki branches, because the SDK instance exists only
            // after startOkLogin has run. The SDK decides whether the code belongs to its OAuth
            // request or to its viral request.
            Odnoklassniki.hasInstance() && Odnoklassniki.getInstance().isActivityRequestOAuth(requestCode) -> {
                Odnoklassniki.getInstance().onAuthActivityResult(
                    requestCode,
                    resultCode,
                    data,
                    createOkAuthListener()
                )
            }
            Odnoklassniki.hasInstance() && Odnoklassniki.getInstance().isActivityRequestViral(requestCode) -> {
                Odnoklassniki.getInstance().onActivityResultResult(
                    requestCode,
                    resultCode,
                    data,
                    createOkFriendsListener()
                )
            }
            twitterAuthClient != null && requestCode == twitterAuthClient!!.requestCode -> {
                twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dismisses the dialog while the reference still exists. After this, progressDialog is
        // null and setProgressVisible receives null.
        setProgressVisible(false)
        progressDialog = null
    }

    private fun sendStat(success: Boolean) {
        val screen = SocialGraphUtils.getScreen(serviceType)
        if (success) {
            getStatSender()?.onSuccess(screen, SocialStatSender.Status.DEFAULT)
        } else {
            getStatSender()?.onFail(screen, SocialStatSender.Status.DEFAULT)
        }
    }

    /**
     * Shared success path for all five services: record a success stat, then let the strategy move
     * on with the service's args.
     */
    private fun onLoginSuccess(args: Bundle) {
        sendStat(true)
        getStrategy()?.next(args)
    }

    /**
     * A lazily built Activity that is never started itself. SDK login calls pass it as their
     * activity, and its startActivityForResult override redirects the launch to this fragment, so
     * results arrive in the fragment's onActivityResult. Its context, package manager and package
     * name come from the host activity, and the double-bang throws if it is used while detached.
     */
    private val dirtyHackActivity: Activity by lazy {
        object : Activity() {

            override fun getApplicationContext() = activity!!.applicationContext

            override fun getPackageManager() = activity!!.packageManager

            override fun getPackageName() = activity!!.packageName

            override fun startActivityForResult(intent: Intent?, requestCode: Int) {
                this@SocialGraphLoginFragment.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * attempt counts retries. Only a call with attempt 0 may retry after an authorization error.
     */
    private fun loginWithFacebook(attempt: Int = 0) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(AppContextHolder.context)
        }
        // A fresh CallbackManager is created for each login, and the callback is registered on the
        // shared LoginManager singleton.
        callbackManager = CallbackManager.Factory.create()
        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                callbackManager = null
                val token = loginResult.accessToken
                if (token != null) {
                    onLoginSuccess(SocialGraphFriendsFragment.createFacebookArgs(token))
                } else {
                    sendStat(false)
                }
            }

            override fun onCancel() {
                callbackManager = null
                sendStat(false)
            }

            override fun onError(error: FacebookException?) {
                callbackManager = null
                // with a token already present, log out and retry once
                if (error is FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut()
                    // Example: the first call (attempt 0) fails with an authorization error while
                    // a token exists. The code logs out and calls again with attempt 1. If that
                    // call also fails, execution falls through to the toast and the failure stat.
                    if (attempt == 0) {
                        loginWithFacebook(attempt + 1)
                        return
                    }
                }
                ToastUtils.showToast(R.string.social_graph_auth_error)
                sendStat(false)
            }
        })

        // Clears the current Facebook access token before requesting user_friends, so a successful
        // result carries a token from this login.
        loginManager.logOut()
        loginManager.logInWithReadPermissions(dirtyHackActivity, Arrays.asList("user_friends"))
    }

    private fun startTwitterLogin() {
        // The consumer key and secret come from AuthBridge. Twitter is initialized again on every
        // login attempt, before a new TwitterAuthClient is created.
        val authConfig = TwitterAuthConfig(
            AuthBridge.get().getAuthConfig().getTwitterConsumerKey(),
            AuthBridge.get().getAuthConfig().getTwitterConsumerSecret()
        )
        Twitter.initialize(
            TwitterConfig.Builder(requireContext())
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .build()
        )
        twitterAuthClient = TwitterAuthClient()
        twitterAuthClient!!.authorize(dirtyHackActivity, object : Callback<TwitterSession>() {
            override fun failure(exception: TwitterException) {
                val authException = exception as? TwitterAuthException
                val message = authException?.message
                // A cancellation is recognised only by a TwitterAuthException whose message
                // contains "canceled". It is silent, but it still sends a failure stat; any other
                // failure also shows a toast.
                if (authException == null || message == null || !message.contains("canceled")) {
                    ToastUtils.showToast(R.string.social_graph_auth_error)
                }
                sendStat(false)
            }

            override fun success(result: Result<TwitterSession>) {
                onLoginSuccess(SocialGraphFriendsFragment.createTwitterArgs(result.data))
            }
        })
    }

    private fun startOkLogin() {
        // Creates the SDK instance that onActivityResult's hasInstance checks depend on. The
        // authorization result comes back through onActivityResult and is handled by
        // createOkAuthListener.
        Odnoklassniki.createInstance(activity, "YOUR_OK_APP_ID", "YOUR_OK_APP_KEY")
        Odnoklassniki.getInstance().requestAuthorization(
            dirtyHackActivity,
            "com.example.client://ok-oauth",
            OkAuthType.ANY,
            arrayOf("VALUABLE_ACCESS", "LONG_ACCESS_TOKEN")
        )
    }

    private fun startGoogleLogin() {
        // On Android M and later, the system account chooser is shown, filtered to the Google
        // account type, and its result returns with code 105. Older versions list the accounts
        // directly in selectGoogleAccount.
        if (OsUtil.isAtLeastM()) {
            val googleAccountChooserIntent = AccountManager.newChooseAccountIntent(
                null,
                null,
                arrayOf(GmsUtils.replaceGMSPackage("com.google")),
                null,
                null,
                null,
                null
            )
            startActivityForResult(
                googleAccountChooserIntent,
                105
            )
        } else {
            selectGoogleAccount()
        }
    }

    private fun selectGoogleAccount() {
        val accountManager = AccountManager.get(activity)
        val accounts = accountManager.getAccountsByType(GmsUtils.replaceGMSPackage("com.google"))
        // With no Google accounts, an error dialog is shown and no stat is sent.
        if (accounts.isEmpty()) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(R.string.no_google_accounts)
                .setPositiveButton(android.R.string.ok, null)
            alertDialogBuilder.show()
        } else {
            // When Play services are unavailable, the store page is opened instead of fetching a
            // token, and no stat is sent.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) !=
                ConnectionResult.SUCCESS
            ) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")
                    )
                )
            } else {
                // A single account is used without asking. Otherwise a picker lists the account
                // names, and dismissing it does nothing.
                if (accounts.size == 1) {
                    fetchToken(accounts[0])
                } else {
                    val builder = AlertDialog.Builder(activity)
                        .setTitle(R.string.import_gmail_select_account)
                    builder.setItems(accounts.map { it.name }.toTypedArray()) { _, which ->
                        fetchToken(accounts[which])
                    }.show()
                }
            }
        }
    }

    /**
     * Both show and dismiss go through DialogUtils with the nullable dialog, which is null before
     * onAttach and after onDetach.
     */
    private fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            DialogUtils.show(progressDialog)
        } else {
            DialogUtils.dismiss(progressDialog)
        }
    }

    private fun createOkAuthListener(): OkListener {
        return object : OkListener {
            override fun onSuccess(response: JSONObject?) {
                // A response without a token counts as a failure.
                val token = response?.optString("access_token")?.ifEmpty { null }
                // optString yields an empty string for a missing key, and ifEmpty turns that into
                // null. For example, {"access_token":""} and {} both take the failure branch.
                if (token != null) {
                    onLoginSuccess(SocialGraphFriendsFragment.createOkArgs(token))
                } else {
                    sendStat(false)
                }
            }

            override fun onError(error: String?) {
                // An error equal to the SDK's own cancellation string is ignored entirely, with no
                // toast and no stat. Any other error shows a toast only while attached, then
                // records a failure.
                if (error != getString(OkR.string.authorization_canceled)) {
                    if (activity != null) {
                        ToastUtils.showToast("${getString(R.string.error)}: $error")
                    }
                    sendStat(false)
                }
            }
        }
    }

    /**
     * Handles results of the SDK's viral request. It shows the raw response or the error as a
     * toast and never sends stats or advances the strategy.
     */
    private fun createOkFriendsListener(): OkListener {
        return object : OkListener {
            override fun onSuccess(response: JSONObject?) {
                if (activity != null) {
                    ToastUtils.showToast("$response")
                }
            }

            override fun onError(error: String?) {
                if (error != getString(OkR.string.authorization_canceled)) {
                    if (activity != null) {
                        ToastUtils.showToast("${getString(R.string.error)}: $error")
                    }
                }
            }
        }
    }

    private fun initContacts() {
        // If the fragment is detached, no permission request is made and no stat is sent.
        activity?.let {
            PermissionHelper.requestPermissions(
                context = it,
                item = PermissionHelper.getContactsPermissions(),
                successAction = {
                    onLoginSuccess(SocialGraphFriendsFragment.createContactsArgs())
                },
                failAction = {
                    sendStat(false)
                }
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchToken(account: Account) {
        // The blocking token call runs on the IO scheduler, and results are handled on the main
        // thread. An empty token means a recovery intent was launched instead. The filter drops
        // it, so the stream completes with neither success nor error, and the flow resumes at
        // request code 103.
        Observable.fromCallable {
            fetchGoogleToken(account)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { token: String -> token.isNotEmpty() }
            .doOnSubscribe { setProgressVisible(true) }
            .doFinally(Action { setProgressVisible(false) })
            .subscribe(
                { token ->
                    onLoginSuccess(SocialGraphFriendsFragment.createGmailArgs(token, account.name))
                },
                {
                    // Reached when fetchGoogleToken rethrows an availability, unrecoverable-auth
                    // or IO exception. doFinally has already hidden the progress dialog by then.
                    ToastUtils.showToast(R.string.social_graph_auth_error)
                    sendStat(false)
                }
            )
    }

    /**
     * Blocking call that must run off the main thread. It returns the token, returns an empty
     * string when user recovery was started, or throws.
     */
    private fun fetchGoogleToken(account: Account): String {
        val scope = "oauth2:https://www.google.com/m8/feeds"
        try {
            return GoogleAuthUtil.getToken(activity, account, scope)
        } catch (availabilityException: GooglePlayServicesAvailabilityException) {
            // Rethrown unchanged so that the subscriber's error handler reports it. It is caught
            // first because it is a subtype of UserRecoverableAuthException, which would otherwise
            // launch a recovery intent.
            throw availabilityException
        } catch (userRecoverableException: UserRecoverableAuthException) {
            L.error("vk", userRecoverableException)
            val intent = userRecoverableException.intent
            // Saves the account for the 103 handler in onActivityResult, which retries fetchToken
            // once the user completes the recovery activity.
            arguments?.putParcelable("KEY_GMAIL_ACCOUNT", account)
            startActivityForResult(intent, 103)
            return ""
        } catch (googleAuth: GoogleAuthException) {
            L.error("vk", "Unrecoverable authentication exception: ${googleAuth.message}", googleAuth)
            throw googleAuth
        } catch (ioEx: IOException) {
            L.warn("vk", "transient error encountered: ${ioEx.message}")
            throw ioEx
        }
    }

    companion object {

        /**
         * Produces the bundle that onCreate expects. The key must match the one read there.
         */
        fun createArgs(serviceType: SocialGraphUtils.ServiceType): Bundle {
            return Bundle(1).also {
                it.putSerializable("SERVICE_TYPE", serviceType)
            }
        }
    }
}
