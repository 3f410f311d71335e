/*
 * Shows a modal, untitled progress dialog built from resources looked up by name. The class also
 * serves as an SSLSocketFactory whose every method passes straight to the platform default
 * factory. The dialog is held in a static field, so each showProgress call replaces the previous
 * reference. The socket methods share no state with the dialog code.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public class LoadingDialog extends SSLSocketFactory 
{
	public static Dialog progressDialog;
	public static boolean active = false;
	public static void showProgress(Context context) 
	{			

		progressDialog = new Dialog(context);

		// Window features must be requested before setContentView, so this call has to come first.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		// The layout, view id and drawable are resolved by name in the caller's package at
		// runtime, so "processing", "progress_img" and "process" must exist there.
		progressDialog.setContentView(context.getResources().getIdentifier("processing","layout",context.getPackageName()));
		
		
		ImageView imageView = progressDialog
				.findViewById(context.getResources().getIdentifier("progress_img","id",context.getPackageName()));

		imageView.setBackgroundResource(context.getResources().getIdentifier("process","drawable",context.getPackageName()));

		// Since neither outside touches nor the back key can cancel it, the dialog stays until
		// dismiss is called on progressDialog.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
				
	}

	// Socket creation is delegated to the platform's default SSL socket factory.

	@Override
	public String[] getDefaultCipherSuites() 
	{
		// getDefault is declared to return SocketFactory, so the cast is needed to reach the
		// cipher-suite and layered-socket methods. The default factory is fetched again on every
		// call.
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() 
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException 
	{
		// Wraps an already connected socket in TLS. With autoClose true, closing the returned
		// socket also closes the given one.
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException 
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException 
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException 
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException 
	{
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(address, port, localAddress, localPort);
	}

}
