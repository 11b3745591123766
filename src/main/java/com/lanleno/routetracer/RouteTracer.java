/*
 * Runs a traceroute by pinging a host with growing TTL values on a worker thread and reporting
 * each hop to a RouteTracerListener. start() spawns the worker, which pings through pingHostname,
 * classifies the output with decidePingResult and, for a hop that answered, takes its address with
 * findIP. Each result is packed into a Bundle and posted to the Handler, which calls the listener
 * on the handler's thread. setListener must be called before start, and m_isStarted lets only one
 * trace run at a time.
 */
package com.lanleno.routetracer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.britedor.isp.NableLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

public class RouteTracer {
	/**
	 * Codes carried in the "result" field of each message. SUCCESS means an intermediate hop
	 * answered with TTL exceeded, and REACHED means the target itself replied.
	 */
	public static class TraceResult {
		public static int SUCCESS = 0;
		public static int FAIL = 1;
		public static int REACHED = 2;
		public static int FINISHED = 3;
		public static int EXCUTE_FAIL = 4;
	}
	
	private static final String LOG_TAG = "Nable";
	private RouteTracerListener m_listener = null;
	
	private boolean m_isStarted = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs RouteTracer, so
	 * listener callbacks run there and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String strIPData = msg.getData().getString("ipdata");
			int num = msg.getData().getInt("num");
			int result = msg.getData().getInt("result");
			
			m_listener.onTraceResult(num, result, strIPData);
		}
		
	};

	/**
	 * Ping 결과를 판단하고 그 값을 반환한다.
	 * @param strResult Ping 명령 실행 결과
	 * @param strHostName Host 이름
	 * @return TraceResult
	 */	
	private int decidePingResult(String strResult, String strHostName) {	
		// "exceeded" is tested first, so any hop reply wins over the other checks. The fallback
		// string from pingHostname contains neither "exceeded" nor "bytes from", so it maps to
		// EXCUTE_FAIL.
		int nResultCode = TraceResult.SUCCESS;
		
		// Ping 명령의 결과값에서 'exceeded'가 있으면 : Success, 없으면 : 다음 조건 검사
		if (strResult.indexOf("exceeded") == -1) {
			// Ping 명령의 결과값에서 'bytes from <host>'가 있으면 : Reached, 없으면 : Execute Fail 또는 Fail
			if (strResult.indexOf("bytes from " + strHostName) != -1) {
				nResultCode = TraceResult.REACHED;
			} else {
				if (strResult.indexOf("Fail to excute") != -1)
					nResultCode = TraceResult.EXCUTE_FAIL;
				else
					nResultCode = TraceResult.FAIL;
			}
				
		} else {
			nResultCode = TraceResult.SUCCESS;
		}
			
		return nResultCode;
	}
	
	/**
	 * Response (route)에서 'From' 다음에 오는 Ip주소를 반환한다.
	 * @param strResult Ping 명령 실행 결과
	 * @return IP
	 */
	private String findIP(String strResult) 
	{	 
		int nFromIndex = strResult.indexOf("From") + 5;
		int nEndIndex = strResult.indexOf(" ", nFromIndex);
		
		return strResult.substring(nFromIndex, nEndIndex);
	}
	
	/**
	 * "ping -t n -c cnt DstIP"를 실행하고 그 결과를 반환한다.
	 * @param strHostname ping 목표지 주소
	 * @param cnt ping send count
	 * @param n TTL
	 * @return ping 명령 결과를 담은 String
	 */
	private String pingHostname(String strHostname, int cnt, int n) {

		Process p1 = null;
		try {
            String command = "ping ";
                        
            // A TTL of zero or less omits -t, so the final ping after the loop runs with ping's
            // default TTL.
            if(n <= 0)
            	command = command + " -c " + String.valueOf(cnt) + " " + strHostname;
            else
            	command = command + "-t " + String.valueOf(n) +  " -c " + String.valueOf(cnt) + " " + strHostname;
            
            NableLog.d(LOG_TAG, "Exec : ["+command+"] : pingHostname : ConnectivityControl");
            StringBuffer output = new StringBuffer();
            
  
            p1 = Runtime.getRuntime().exec(command);
 
            // The method blocks until ping exits. Exit codes 0 and 1 both return the captured
            // stdout so that decidePingResult can parse it.
            int returnVal = p1.waitFor();
            if(returnVal == 0) {
            	NableLog.d(LOG_TAG, "ping success! : pingHostname : ConnectivityControl");
                
            	InputStreamReader reader = new InputStreamReader(p1.getInputStream());
            	BufferedReader breader = new BufferedReader(reader);
            
            	String line = "";
            	while((line = breader.readLine()) != null) {
                    output.append(line+"\n");
            	}
            
            	NableLog.i(LOG_TAG, output.toString());
            	return output.toString();     
            	
            } else if(returnVal == 1) {
            	NableLog.e(LOG_TAG, "ping failed - Host unreachable : pingHostname : ConnectivityControl");
                
            	InputStreamReader reader = new InputStreamReader(p1.getInputStream());
            	BufferedReader breader = new BufferedReader(reader);
            
            	String line = "";
            	while((line = breader.readLine()) != null) {
            		output.append(line+"\n");
            	}

            	NableLog.i(LOG_TAG, output.toString());
            	return output.toString();
            	
            } else if(returnVal == 2) {
            	NableLog.e(LOG_TAG, "ping failed - Can't excute ping command : pingHostname : ConnectivityControl");
            }
                   
	   	} catch(UnknownHostException e) {
       		NableLog.e(LOG_TAG, "ping failed - Unknown Host : pingHostname : ConnectivityControlt");
	   	} catch(IOException e) {
            NableLog.e(LOG_TAG, "ping failed - IOException : pingHostname : ConnectivityControl");
	   	} catch(InterruptedException e) {
            NableLog.e(LOG_TAG, "ping failed - InterruptedException : pingHostname : ConnectivityControl");
	   	} finally {
	   		releaseProcess(p1);
	   	}
		// Exit code 2, any other exit code and every caught exception reach this fixed text. Its
		// "Fail to excute" marker makes the worker stop the TTL loop.
		return "Fail to excute ping!";
	}
	
	/**
	 * Called from the finally block, so the child process is torn down after exceptions too. p is
	 * null when exec itself threw.
	 */
	private static void releaseProcess(Process p) {
		if (p == null)
			return;
		try { p.getInputStream().close(); } catch (IOException e) { }
		try { p.getErrorStream().close(); } catch (IOException e) { }
		try { p.getOutputStream().close(); } catch (IOException e) { }
		p.destroy();
	}
	
	/**
	 * RouteTracer Callback 설정
	 * @param listener RouteTracer callback
	 */	
	public void setListener(RouteTracerListener listener) {
		NableLog.i(LOG_TAG, "SetListener()");
		m_listener = listener;
	}
	
	/**
	 * RouteTracer 시작한다.
	 * Parameter 부분을 바꾸면서 사용
	 * @param maxTTL Max TTL 값
	 */	
	public int start(final String hostName, final int cnt, final int maxTTL, final boolean lastPing) {		
		// The method returns -1 when no listener is set, -2 when a trace is running and 0 once the
		// worker is launched.
		if (m_listener == null) {
			NableLog.e(LOG_TAG, "RouteTracerListener has not been set!");
			return -1;
		} else if(m_isStarted == true) {
			NableLog.w(LOG_TAG, "Already Started!");
			return -2;
		}

		// The flag is set before the thread starts and cleared only as the worker's last step.
		m_isStarted = true;
		
		new Thread (new Runnable() {
			@Override
			public void run() {
				int i;
				// For example, with maxTTL 3 and the target replying at TTL 2, messages num 1
				// (SUCCESS) and num 2 (REACHED) are sent. The loop then breaks with i = 2, so the
				// final ping is skipped.
				for (i = 1; i <= maxTTL; i++) {
					
					Message msg = handler.obtainMessage();
					String pingResult = pingHostname(hostName, cnt, i);
					int nResult = decidePingResult(pingResult, hostName);

					String strData = "";
					if(nResult == TraceResult.SUCCESS) {
						strData = findIP(pingResult);
					} 

					Bundle data = new Bundle();
					data.putString("ipdata", strData);
					data.putInt("num", i);
					data.putInt("result", nResult);
					msg.setData(data);

					handler.sendMessage(msg);
					
					if(nResult == TraceResult.EXCUTE_FAIL || nResult == TraceResult.REACHED)
						break;
				}
				
				// The final ping is only sent when every TTL was tried without stopping early
				if(i > maxTTL && lastPing) {
					Message msg = handler.obtainMessage();
					String pingResult = pingHostname(hostName, cnt, 0);
					int nResult = decidePingResult(pingResult, hostName);
					
					Bundle data = new Bundle();
					// The final report carries the host name instead of a parsed address. num 0
					// sets it apart from hop numbers, which start at 1.
					data.putString("ipdata", hostName);
					data.putInt("num", 0);
					data.putInt("result", nResult);
					msg.setData(data);

					handler.sendMessage(msg);
				}
				
				// Send last 'Finish' message
				Message msg = handler.obtainMessage();				

				Bundle data = new Bundle();
				data.putString("ipdata", "");
				// num -1 with FINISHED is sent whether the loop broke early or ran to maxTTL.
				data.putInt("num", -1);
				data.putInt("result", TraceResult.FINISHED);
				msg.setData(data);

				handler.sendMessage(msg);
				
				// A new start() is accepted only after the worker has queued every message of this
				// run.
				m_isStarted = false;
			}
		}).start();
		
		return 0;
	}

}
