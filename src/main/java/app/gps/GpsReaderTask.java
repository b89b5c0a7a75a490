/*
 * A TimerTask that, once the shared BackgroundWork has a socket and a connection, reads at most
 * one line from the server per run. It turns that line into a mock Location and hands it to the
 * location manager's test provider and to locationDataMessenger. A line is a keep-alive (the
 * server port, or $GPZDA in NMEA mode), an NMEA GGA, RMC or GLL sentence, or a JSON object, and it
 * is decrypted with LineFilter first when encryption is on with a key set. After each run the task
 * writes the socket's local port back to the server. The counters tickCount and retryCount live on
 * w and track runs without location data; when they reach their limits, errors are reported and
 * the counters are reset.
 */
package app.gps;

import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import app.util.AppHelper;
import com.lorlanor.GPSTetherClient_FE.BackgroundWork;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Apart from the reader, the task keeps no state of its own: settings, counters and the error list
 * are all read from and written to w.
 */
public class GpsReaderTask extends TimerTask{
	public final BackgroundWork w;
	// One reader for the socket, so lines that it has read ahead are kept for the next runs
	public BufferedReader in;
	public GpsReaderTask(BackgroundWork w){
		super();
		this.w=w;
	}
	@Override public void run(){
		// Nothing happens until SocketSearchTask has set both the socket and the connection.
		if(w.socket!=null&&w.connection!=null){
		String date=new SimpleDateFormat("HH:mm:ss",Locale.getDefault()).format(new Date());
		Message msg=Message.obtain();
		Bundle bundle=new Bundle();
		String locStr="";
		Location l=null;
		try{
			if(in==null)in=new BufferedReader(new InputStreamReader(w.socket.getInputStream()));
		}catch(IOException e){
			AppHelper.addErrorEntry(9001,"BackgroundWork receiving location data",w.errors);
			w.sendErrorReply(w.locationDataMessenger);
		}
		try{
			// Checking ready() means the run does not block in readLine when nothing has arrived,
			// and each run with nothing ready counts as one retry.
			if(in.ready()){
				locStr=in.readLine();
				Log.d("Message",date+"timerGetData - received : "+locStr);
			}else{
			Log.d("Message",date+"no data as input isn't ready");
			w.retryCount++;
			}
		}catch(IOException e){
		AppHelper.addErrorEntry(9001,"BackgroundWork receiving location data",w.errors);
			w.sendErrorReply(w.locationDataMessenger);
		}catch(Exception e){
			Log.d("Message","8003 Exception : "+e);
			w.errors.add(new ErrorEntry(8003,e+"BackgroundWork receiving location data"));
			w.sendErrorReply(w.locationDataMessenger);
		}
		// locStr stays "" when nothing was ready or the read failed, and readLine gives null at
		// end of stream; in all these cases only tickCount advances.
		if(locStr==null||locStr.isEmpty()){
		w.tickCount++;
		}else{
			// the server's keep-alive: its port number, or a $GPZDA sentence in NMEA mode
			if(!w.isNMEAEnabled&&locStr.equals(String.valueOf(w.serverPort)) || w.isNMEAEnabled&&locStr.startsWith("$GPZDA")){
				// A keep-alive shows the link is alive, so retryCount resets, but it carries no
				// position, so tickCount still grows.
				w.retryCount=0;
				w.tickCount++;
			}else{
				if(w.encryptionEnabled&&!w.encryptionKey.isEmpty()){
					LineFilter lf=new LineFilter();
					try{
					locStr=lf.decrypt(w.encryptionKey,locStr);
					}catch(Exception e){
						Log.d("Message","8003 Exception : "+e);
						w.errors.add(new ErrorEntry(8003,e+"BackgroundWork receiving location data"));
						w.sendErrorReply(w.locationDataMessenger);
					}
					// If decryption yields an empty line, the run counts as both a missed tick and
					// a retry.
					if(locStr.isEmpty()){
						w.tickCount++;
						w.retryCount++;
					}
				}
				if(!locStr.isEmpty()){
					if(w.isNMEAEnabled){
						Log.d("Message","processNmeaDataTimerBased NMEA input - "+locStr);
						w.checkConnection();
						boolean isgga=locStr.startsWith("$GPGGA");
						boolean isrmc=locStr.startsWith("$GPRMC");
						boolean isgll=locStr.startsWith("$GPGLL");
						if(isgga||isrmc||isgll){
							String[] cells=locStr.split(Pattern.quote(","));
							boolean checksumValid=true;
							if(w.isNMEAChecksumEnabled){
								// The received checksum is the text after the last '*', so
								// "...*47" gives "47". Without a '*' it is "", the loop below does
								// not run, and the computed "00" never matches.
								String incomingcheckvalue=locStr.lastIndexOf("*")>=0?locStr.substring(locStr.lastIndexOf("*")).replace("*","").trim():"";
								int calculatedcheckvalue=0;
								// XOR of the characters between '$' and '*'
								for(int i=1;i<locStr.lastIndexOf("*");i++)
									calculatedcheckvalue^=locStr.charAt(i);
								// %02X pads to two upper-case digits, so 7 gives "07". Because the
								// comparison ignores case, lower-case checksums also match.
								boolean checksum=(String.format(Locale.ROOT,"%02X",calculatedcheckvalue).equalsIgnoreCase(incomingcheckvalue));
								if(!checksum){
									Log.d("NMEA","Checksum failed");
									// A failed checksum does not stop the parsing; it only blocks
									// the creation of the location further down.
									checksumValid=false;
								}
							}
							double al=0;
							float sp=0;
							float be=0;
							long time=0;
							Double lat=null;
							Double lon=null;
							// RMC cells: 1 is the time, 2 is the status (A valid, V void), 3 to 6
							// are latitude and longitude with their hemispheres, 7 is the speed in
							// knots and 8 is the course. Only status A fills in values.
							if(isrmc){
								String type=cells[2];
								if(type.equals("A")){
									String timestr=cells[1];
									if(timestr.contains(".")){
										String[] t=timestr.split(Pattern.quote("."));
										// Fractional seconds are dropped, so "123519.00" parses as
										// 123519, and time holds hhmmss digits rather than epoch
										// milliseconds.
										timestr=t[0];
									}
									time=Long.parseLong(timestr);
									// For example, "5.0" knots becomes 9.26 km/h.
									if(!cells[7].isEmpty())sp=Float.parseFloat(String.valueOf(Double.parseDouble(cells[7])*1.852));// knots to km/h; empty when stationary
									String bear=cells[8];
									if(!bear.isEmpty())be=Float.parseFloat(bear);
									lat=CoordinateParser.parseCoordinate(cells[3],cells[4]);
									lon=CoordinateParser.parseCoordinate(cells[5],cells[6]);
								}else if(type.equals("V")){
									Log.d("NMEA","GPS GPRMC failed");
								}
							}
							if(isgll){
								lat=CoordinateParser.parseCoordinate(cells[1],cells[2]);
								lon=CoordinateParser.parseCoordinate(cells[3],cells[4]);
								// The GLL time is read only when the sentence splits into exactly
								// seven cells.
								if(cells.length==7){
								String timestr=cells[5];
								if(timestr.contains(".")){
									String[] t=timestr.split(Pattern.quote("."));
									timestr=t[0];
								}
								if(!timestr.isEmpty())time=Long.parseLong(timestr);
								}
							}
							if(isgga){
								// GGA cells: 6 is the fix quality, 7 the satellite count and 9 the
								// altitude. A quality other than 1 is only logged, and the
								// location is still built.
								int quality=Integer.parseInt(cells[6]);
								if(quality!=1)Log.d("NMEA","GPS GPGGA quality failed");
								String timestr=cells[1];
								if(timestr.contains(".")){
									String[] t=timestr.split(Pattern.quote("."));
									// Unlike RMC and GLL, GGA keeps the seconds and appends "000",
									// so "123519.00" becomes 123519000.
									timestr=AppHelper.appendPair(new StringBuilder(),t[0],"000");
								}
								if(!timestr.isEmpty())time=Long.parseLong(timestr);// time and altitude are empty without a fix
								int satellites=Integer.parseInt(cells[7]);
								if(!cells[9].isEmpty())al=Double.parseDouble(cells[9]);
								lat=CoordinateParser.parseCoordinate(cells[2],cells[3]);
								lon=CoordinateParser.parseCoordinate(cells[4],cells[5]);
							}
							// The three prefixes are distinct, so exactly one of the branches
							// above filled lat and lon.
							if(checksumValid&&lat!=null&&lon!=null)
								l=MockLocation.create(w.locationProvider,time,lat,lon,al,0.0f,be,sp);
						}
					}else{
						// In JSON mode, a line that does not start with "{" yields no location and
						// changes no counter.
						if(locStr.startsWith("{")){
							// The parsed object is also kept on w.jsonLocation.
							LocationData jsonLoc=w.jsonLocation=w.jsonParser.fromJson(locStr,LocationData.class);
							if(jsonLoc==null)
							throw new NullPointerException();
							l=MockLocation.create(w.locationProvider,jsonLoc.time,jsonLoc.latitude,jsonLoc.longitude,jsonLoc.altitude,jsonLoc.accuracy,jsonLoc.bearing,jsonLoc.speed);
						}
					}
					if(l!=null){
						Log.d("Message",AppHelper.startBuilder("MockLocation Data ").append(l.getTime()).append(" / ").append(l.toString()).toString());
						// A usable location resets both counters.
						w.tickCount=0;
						w.retryCount=0;
						try{
							// Failures here are recorded as 9012 or 9013, yet the location is
							// still sent to the messenger below.
							w.locationManager.setTestProviderLocation(w.locationProvider,l);
						}catch(SecurityException e){
							Log.d("Background","SecurityException : "+e);
							w.errors.add(new ErrorEntry(9012,"startTimerGetLocData"));
						}catch(IllegalArgumentException e){
							Log.d("Background","IllegalArgumentException : "+e);
							w.errors.add(new ErrorEntry(9013,"startTimerGetLocData"));
						}
					}
					if(l!=null){
						try{
							bundle.putString("location",LocationData.toJson(l));
							msg.setData(bundle);
							w.locationDataMessenger.send(msg);
						}catch(RemoteException e){
							AppHelper.addErrorEntry(9010,"startTimerGetLocData",w.errors);
						}
					}
				}
			}
		}
		try{
			// The local port is sent back on every connected run, whether or not data arrived;
			// println with autoflush sends it at once.
			PrintWriter out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(w.socket.getOutputStream())),true);
			out.println(""+w.socket.getLocalPort());
		}catch(IOException e){
			AppHelper.addErrorEntry(9001,"BackgroundWork receiving location data",w.errors);
			w.sendErrorReply(w.locationDataMessenger);
		}
		// Fifteen runs with nothing ready or nothing usable raise 8005 and reset the retry count.
		if(w.retryCount>=15){
			w.retryCount=0;
			AppHelper.addErrorEntry(8005,"BackgroundWork receiving location data",w.errors);
			w.sendErrorReply(w.locationDataMessenger);
		}
		Log.d("Message",AppHelper.startBuilder("countNoLocData ").append(w.tickCount).append(" / ").append(w.retryCount).toString());
		// After more than 16 ticks without a location, pending errors are sent and the port is
		// written again. checkError then picks 8005 if that write failed and 1009 otherwise, and
		// the test provider is marked AVAILABLE.
		if(w.tickCount>16){
			w.tickCount=0;
			if(w.errors.size()>0){
			w.sendErrorReply(w.locationDataMessenger);
			}
			try{
				PrintWriter out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(w.socket.getOutputStream())),true);
				out.println(""+w.socket.getLocalPort());
				if(out.checkError())
				w.errors.add(new ErrorEntry(8005,"BackgroundWork receiving location data"));
				else
				w.errors.add(new ErrorEntry(1009,"BackgroundWork receiving location data"));
				w.sendErrorReply(w.locationDataMessenger);
				w.locationManager.setTestProviderStatus(w.locationProvider,LocationProvider.AVAILABLE,null,0);
			}catch(IOException e){
				w.errors.add(new ErrorEntry(9001,"startTimerGetLocData"));
			}catch(IllegalArgumentException e){
				w.errors.add(new ErrorEntry(9013,"startTimerGetLocData"));
			}
		}
		}
	}
}
