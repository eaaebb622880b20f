/*
 * Receives the registration result from the sign-up page's script and, if the reported domain
 * passes a character check, stores the account data and reports success. It applies the language,
 * saves login, password and space visibility, and then points the base URL at the domain. Only
 * after these steps does it notify the RegisterListener.
 */
package io.lorravan.view.fragment.register;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.RegisterSuccess;
import io.lorravan.rest.BaseURLSwitcher;
import io.lorravan.utils.LocaleHelper;

public class RegisterWebInterface {

    private Context context;
    private AccountManager accountManager;
    private BaseURLSwitcher baseURLSwitcher;
    private RegisterListener registerListener;

    public RegisterWebInterface(Context context, AccountManager accountManager
            , BaseURLSwitcher baseURLSwitcher, RegisterListener registerListener) {
        this.context = context;
        this.accountManager = accountManager;
        this.baseURLSwitcher = baseURLSwitcher;
        this.registerListener = registerListener;
    }

    /**
     * The annotation lets the page call this method through the bridge, passing a JSON string.
     */
    @JavascriptInterface
    public void onRegisterSuccess(String registerSuccess){
        RegisterSuccess registerSuccessObj = new Gson().fromJson(registerSuccess, RegisterSuccess.class);
        // A failed check returns before anything is stored or the listener is called.
        if(!isHostName(registerSuccessObj.getDomain())){
            return;
        }

        LocaleHelper.setLocaleFromRemoteData(context, registerSuccessObj.getLang());
        accountManager.saveUserCredentials(registerSuccessObj.getLogin(), registerSuccessObj.getPassword());
        accountManager.saveUserSpacesVisibility(registerSuccessObj.getSpaces());
        // The domain becomes the first label of the base host, with a fixed suffix appended.
        baseURLSwitcher.setBaseURL(registerSuccessObj.getDomain() + ".app-host.example");
        registerListener.onRegisterSuccess(registerSuccessObj.getRedirectUrl());
    }

    /**
     * Accepts only ASCII letters, digits, '-' and '.'; for example "team-1" passes, while
     * "team/1", "" and null fail.
     */
    private static boolean isHostName(String domain){
        if(domain == null || domain.isEmpty()){
            return false;
        }
        for(int i = 0; i < domain.length(); i++){
            char c = domain.charAt(i);
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '.';
            if(!allowed){
                return false;
            }
        }
        return true;
    }

}
