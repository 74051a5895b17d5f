/*
 * Hosts the sign-in screen: a three-page pager for email login, registration and password reset,
 * plus Google and Facebook buttons. Social sign-in comes back through onActivityResult, which
 * feeds the Facebook SDK's callback manager and reads Google results by request code. Both social
 * paths end by handing a token to LoggedUser. A listener registered on LoggedUser stops both
 * button spinners on each user load and closes the activity once a user is logged in. Back
 * navigation returns from the register or reset page to login before it leaves the screen.
 */
package com.cynorel.rmp.ui.community.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.simplepass.loadingbutton.customViews.CircularProgressImageButton;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.base.UserListener;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.DepthPageTransformer;
import com.tomandrieu.utilities.PagingViewPager;

import java.util.Arrays;

public class RmpAuthActivity extends RmpActivity {

    private static final String TAG = "AuthActivity";

    /**
     * Created in setupThirdPartyAuth and used by onActivityResult, so that setup must run before
     * any result arrives.
     */
    private CallbackManager facebookCallbackManager;

    private PagingViewPager mPager;
    private RegistrationPagerAdapter mAdapter;

    private RmpLoginFragment rmpLoginFragment;
    private RmpRegisterFragment rmpRegisterFragment;
    private RmpForgetPasswordFragment rmpForgetPasswordFragment;


    private CircularProgressImageButton googleLoginbtn;
    private CircularProgressImageButton facebookLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        GlideApp.with(this)
                .load(R.drawable.auth_background)
                .dontAnimate()
                .into((AppCompatImageView) findViewById(R.id.auth_background));

        // setupPager must run before setupListeners, which wires navigation onto the fragments
        // that setupPager creates.
        setupPager();
        setupListeners();
        setupThirdPartyAuth();

    }

    private void setupThirdPartyAuth() {
        googleLoginbtn = findViewById(R.id.google_login_btn);
        facebookLoginBtn = findViewById(R.id.facebook_login_btn);
        googleLoginbtn.setOnClickListener(view -> googleAuth(view));
        facebookLoginBtn.setOnClickListener(view -> facebookAuth(view));

        // Facebook results reach the callback below only because onActivityResult forwards them to
        // this manager.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        String accessToken = loginResult.getAccessToken().getToken();
                        authUserWithSocialLogin("facebook",accessToken);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error stop the spinner here because this path never reaches
                        // LoggedUser, whose listener would otherwise stop it.
                        facebookLoginBtn.revertAnimation();
                        Toast.makeText(RmpAuthActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        facebookLoginBtn.revertAnimation();
                        exception.printStackTrace();
                        Toast.makeText(RmpAuthActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends a social token to LoggedUser. The literal string "null", not a null reference, fills
     * the second and fourth arguments, where email login puts the mail and password.
     */
    private void authUserWithSocialLogin(String network, String token) {
        LoggedUser.getInstance(this).loggedUser(new RmpAccountNetwork(network,"null",token,"null"),this);
    }

    private void setupPager() {
        mPager = findViewById(R.id.auth_pager);
        // A limit of 3 covers all three pages, so none is destroyed while swiping between them.
        mPager.setOffscreenPageLimit(3);
        rmpLoginFragment = RmpLoginFragment.newInstance();
        rmpRegisterFragment = RmpRegisterFragment.newInstance();
        rmpForgetPasswordFragment = RmpForgetPasswordFragment.newInstance();

        mAdapter = new RegistrationPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Insertion order fixes the page indices used below and in onBackPressed: 0 is login, 1 is
        // register, 2 is password reset.
        mAdapter.addView(rmpLoginFragment);
        mAdapter.addView(rmpRegisterFragment);
        mAdapter.addView(rmpForgetPasswordFragment);

        mPager.setAdapter(mAdapter);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        mPager.setPagingEnabled(true);
    }

    private void setupListeners() {
        rmpLoginFragment.setGoToRegisterListener(view -> mPager.setCurrentItem(1,true));
        rmpLoginFragment.setGoToForgetPassword(view -> mPager.setCurrentItem(2,true));
        rmpRegisterFragment.setGoToLoginListener(view -> mPager.setCurrentItem(0,true));
        rmpForgetPasswordFragment.setGoToLoginListener(view -> mPager.setCurrentItem(0,true));

        // The listener fires for each loaded user, however sign-in started, so both spinners are
        // stopped. The activity finishes only when LoggedUser reports a logged-in user and stays
        // open otherwise.
        LoggedUser.getInstance(this).registerListener(this, new UserListener() {
            @Override
            public void userLoaded(UserModel user) {
                facebookLoginBtn.revertAnimation();
                googleLoginbtn.revertAnimation();
                if (LoggedUser.getInstance(RmpAuthActivity.this).userIsLoggedIn()) {
                    finish();
                }
            }
        });
    }

    private void facebookAuth(View view) {
        facebookLoginBtn.startAnimation();
        // Only the public_profile read permission is requested. The outcome comes back through
        // onActivityResult to the callback registered in setupThirdPartyAuth.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    private void googleAuth(View view) {
        googleLoginbtn.startAnimation();
        // Requests an ID token for the app's web client ID, which handleSignInResult forwards,
        // along with email and profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("profile"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();
        // A fresh client is built on every click. Request code 10 must match the check in
        // onActivityResult.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"activity result : requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Every result is offered to the Facebook manager first, and Google results are then
        // picked out by request code 10.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, so the token line runs
            // only for a signed-in account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String token = account.getIdToken();
            // On success the spinner keeps running until the LoggedUser listener stops it.
            authUserWithSocialLogin("google",token);
        } catch (ApiException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            googleLoginbtn.revertAnimation();
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onBackPressed() {
        // From register (1) or reset (2), back returns to login; only on login (0) does it leave
        // the activity.
        if (mPager.getCurrentItem() == 2 || mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }
}
