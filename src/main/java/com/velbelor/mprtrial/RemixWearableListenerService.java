/*
 * Handles wearable messages whose path starts with "REMIX ", passes recognized commands to
 * MediaService and replies to the sending node. onMessageReceived strips the prefix, upper-cases
 * the rest, and builds and connects a new GoogleApiClient for that message. That client's
 * onConnected callback matches the command against a keyword list, starts the service with the
 * command on a match, and sends "REMIXACK <command>" with an acknowledgement flag before
 * disconnecting that client. onDestroy disconnects whichever client was built last.
 * m_currentContext is set in onCreate and is used by every later callback.
 */
package com.velbelor.mprtrial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Locale;

public class RemixWearableListenerService extends WearableListenerService
{
    private static boolean              m_INFO = true;
    private static boolean              m_ERROR = true;
    /**
     * Matched as substrings anywhere in the command, so "Q" matches any command containing the
     * letter Q. Every match leads to the same action, so the order only decides which keyword
     * counts as the match.
     */
    private static final String []      m_REMIX_COMMAND_LIST = { "SHUFFLE", "PLAY ARTIST", "QUEUE ARTIST", "PLAY ALBUM", "QUEUE ALBUM", "FAVORITE", "PLAY", "QUEUE", "Q", "QUE", "SEARCH" };
    private Context                     m_currentContext = null;
    /**
     * Holds only the client built for the most recent message.
     */
    GoogleApiClient                     mGoogleApiClient = null;
    /**
     * Last command received; the callbacks use their own final copy instead.
     */
    private String                      remixCommand = null;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        try
        {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:RemixWearableListenerService onCreate", "onCreate");
            m_currentContext = this;
        }
        catch (Exception e)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixWearableListenerService onCreate", e.getMessage(), e);
        }
    }
 
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        try
        {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onDestroy", "onDestroy");
        
            if (mGoogleApiClient != null)
            {
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
        }
        catch (Exception e)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
        }
    }
    
    @Override
    public void onMessageReceived(final MessageEvent messageEvent)
    {
        try
        {
            String path = messageEvent.getPath();
            
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:RemixWearableListenerService onMessageReceived", "path = " + path);
            
            // Paths without the "REMIX " prefix are ignored, and no reply is sent.
            if (Utilities.mid(path, 0, "REMIX ".length()).equals("REMIX "))
            {
                // Example: path "REMIX play album Blue" gives the command "PLAY ALBUM BLUE";
                // Locale.US keeps the upper-casing the same on every device.
                remixCommand = Utilities.mid(path, "REMIX ".length(), path.length() - "REMIX ".length()).toUpperCase(Locale.US);
                final String command = remixCommand;
                // A one-element array lets the callbacks reach the client built below, because a
                // captured local must be effectively final and the client does not exist yet when
                // the callbacks are created.
                final GoogleApiClient [] client = new GoogleApiClient[1];
                
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:RemixWearableListenerService onMessageReceived", "remixCommand = " + remixCommand);
                
                // A new client is built for every message and replaces the field; each client
                // is disconnected once its reply has been sent.
                mGoogleApiClient = client[0] = new GoogleApiClient.Builder(m_currentContext).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                {
                    @Override
                    public void onConnected(Bundle connectionHint)
                    {
                        try
                        {
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mGoogleApiClient onConnected", "onConnected");
                            
                            // The reply goes to the node that sent this message.
                            String nodeId = messageEvent.getSourceNodeId();

                            // Only the first byte carries the flag; the other nine stay zero.
                            byte [] rawData = new byte[10]; // 0 = NAK, 1 = ACK
                            rawData[0] = 0;
                            
                            for(int i=0; i<m_REMIX_COMMAND_LIST.length; i++)
                            {
                                // The command is held in a local copy, so a later message
                                // cannot change it before this callback runs.
                                if (command.indexOf(m_REMIX_COMMAND_LIST[i], 0) >= 0)
                                {
                                    if (m_INFO)
                                        Log.i("com.velbelor.mprtrial:RemixWearableListenerService onMessageReceived (mGoogleApiClient onConnected)", "calling handleWearCommand");
                                    
                                    ComponentName svc = new ComponentName(m_currentContext, MediaService.class);
                                    Intent intent = new Intent("com.velbelor.mprtrial.musicservicecommand.wearcommand");
                                    intent.setComponent(svc);
                                    intent.putExtra("command", command);
                                    // MediaService gets the whole upper-cased command in the
                                    // "command" extra, not only the keyword that matched.
                                    m_currentContext.startService(intent);
                                    
                                    rawData[0] = 1;
                                    break;
                                }
                            }
                            
                            // The reply is sent even when nothing matched, with the flag left at
                            // 0. The client is disconnected once the send result arrives.
                            Wearable.MessageApi.sendMessage(client[0], nodeId, "REMIXACK " + command, rawData).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>()
                            {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult)
                                {
                                    client[0].disconnect();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            if (m_ERROR)
                                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixWearableListenerService onCreate (mGoogleApiClient onConnected)", e.getMessage(), e);
                        }
                    }

                    // Suspension and failure are only logged; a failed connection sends no reply.
                    @Override
                    public void onConnectionSuspended(int cause)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (mGoogleApiClient onConnectionSuspended)", "cause = " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                {
                    @Override
                    public void onConnectionFailed(ConnectionResult result)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (mGoogleApiClient onConnectionFailed)", "error code = " + result.getErrorCode());
                    }
                })
                .addApi(Wearable.API).build();

                // Connecting is asynchronous, so the matching and the reply happen later in
                // onConnected.
                mGoogleApiClient.connect();
            }
        }
        catch (Exception e)
        {
            if (m_ERROR)
                android.util.Log.e("com.velbelor.mprtrial:ERROR in RemixWearableListenerService onCreate", e.getMessage(), e);
        }
    }
}
