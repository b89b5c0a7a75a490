/*
 * A TimerTask that, while w.socket is null, resolves w.serverIP, opens a socket to w.serverPort,
 * greets the server with the socket's local port and stores a ConnectionInfo on w. On success it
 * enables the test location provider once and sends the server address and ports to
 * serverInfoMessenger. On failure it records 1010, sends the error reply and then an empty message
 * to the same messenger. Once the socket is set, later runs do nothing and GpsReaderTask starts
 * reading.
 */
package app.gps;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import app.util.AppHelper;
import com.lorlanor.GPSTetherClient_FE.BackgroundWork;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.TimerTask;

public class SocketSearchTask extends TimerTask{
	public final BackgroundWork w;
	public SocketSearchTask(BackgroundWork w){
		super();
		this.w=w;
	}
	@Override public void run(){
		Message msg=Message.obtain();
		Bundle bundle=new Bundle();
		Log.d("Socket",AppHelper.startBuilder("timerSearchServer - message ").append(msg.getData()).append(msg.getData().toString()).toString());
		Log.d("Socket","timerSearchServer - socket "+w.timerRunning);
		if(w.socket==null){
			InetAddress dstAddress;
			String addressStr=w.serverIP;
			int port=w.serverPort;
			Log.d("Socket",AppHelper.startBuilder("Trying to establish socket connection : ").append(addressStr.toString()).append(':').append(port).toString());
			try{
				dstAddress=InetAddress.getByName(addressStr);
				w.socket=new Socket(dstAddress,port);
			}catch(IOException|IllegalArgumentException e){// IllegalArgumentException: port out of range
				Log.d("Socket","SocketConnection IOException "+e);
				AppHelper.addErrorEntry(9001,"SocketConnection",w.errors);
			}
			if(w.socket!=null){
				try{
					PrintWriter out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(w.socket.getOutputStream())),true);
					out.println(""+w.socket.getLocalPort());
					Log.d("Socket", "Received data from other party.");
				}catch(IOException e){
					w.errors.add(new ErrorEntry(9001,"SocketConnection NotNull"));
				}catch(Exception e){
					w.errors.add(new ErrorEntry(9011,"SocketConnection NotNull"));
				}
				w.connection=w.new ConnectionInfo(w.socket.getInetAddress().toString().replaceAll("/",""),w.socket.getPort(),w.socket.getLocalPort());
			}
			if(w.socket!=null&&w.connection!=null){// connected: report server address and ports
				bundle.putString("serverIP",w.connection.address);
				bundle.putInt("serverPort",w.connection.port);
				bundle.putInt("clientPort",w.connection.localPort);
				try{
				 // The timerRunning flag makes sure the provider is enabled only on the first
				 // successful connection.
				 if(!w.timerRunning){
					w.locationManager.setTestProviderEnabled(w.locationProvider,true);
					w.timerRunning=true;
					}
				}catch(SecurityException e){
					AppHelper.addErrorEntry(9012,"StartBackgroundIntentService",w.errors);
				}
				try{
					msg.setData(bundle);
					w.serverInfoMessenger.send(msg);
				}catch(RemoteException e){
					w.errors.add(new ErrorEntry(9010,"startTimerSearchServer"));
				}
			}else{
				AppHelper.addErrorEntry(1010,"timerSearchServer",w.errors);
				w.sendErrorReply(w.serverInfoMessenger);
				try{
					// On failure the bundle carries no server keys, so the receiver gets an empty
					// message after the error reply.
					msg.setData(bundle);
					w.serverInfoMessenger.send(msg);
				}catch(RemoteException e){
					w.errors.add(new ErrorEntry(9010,"startTimerSearchServerNull"));
				}
			}
		}
	}
}
