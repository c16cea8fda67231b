package tg.basegame;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base activity that owns the Games client: it is built in onCreate, signs in on start and
 * disconnects on stop. Each sign-in ends in onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity {

	private GoogleApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiClient = new GoogleApiClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		signIn();
	}

	@Override
	protected void onStop() {
		super.onStop();
		apiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		signIn();
	}

	private void signIn() {
		apiClient.connect();
		if (apiClient.isConnected())
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
