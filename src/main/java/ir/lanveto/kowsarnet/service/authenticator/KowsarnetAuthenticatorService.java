/*
 * Hands the system a binder for a new KowsarnetAccountAuthenticator on each bind.
 */
package ir.lanveto.kowsarnet.service.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KowsarnetAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        KowsarnetAccountAuthenticator authenticator = new KowsarnetAccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
