/*
 * Keeps a queue of BusItemSend items (messages, administrative messages and position histories)
 * whose delivery status still has to be asked of the MCT, and works through it one head item at a
 * time. enqueue adds items, reload refills the queue from the database, and reset or a
 * network-mode change clears or reloads it. processNext sends a status request for the head item.
 * When the MCT reports the item gone from its queue, processNext writes the new status and time
 * back and, for messages, notifies the apps. Every access to pendingSends locks that list, and
 * resolveExtId maps an item to the id the MCT knows it by.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgStatusRequester extends SenderModule {
    // Pending message status updates.
    public List pendingSends = new ArrayList<>();

    /**
     * Time of the last status request, in milliseconds taken from System.nanoTime rather than
     * wall-clock time. processNext compares against it to keep requests at least 10 seconds apart.
     */
    public long lastRequestMillis = 0l;

    public MsgStatusRequester(SatelliteSender sender) {
        super(sender);
    }

    @Override
    public void reload() {
        // The SenderModule versions of reload and reset run first, then the queue is adjusted.
        super.reload();
        // The list is refilled in place, so every caller keeps locking the one list.
        synchronized (pendingSends) {
            pendingSends.clear();
            pendingSends.addAll(this.getService().getDatabase().loadPendingSends());
        }
        lastRequestMillis = 0l;
    }


    @Override
    public void reset(int senderId) {
        super.reset(senderId);

        synchronized (pendingSends) {

            pendingSends.clear();
        }
    }


    /**
     * Duplicates are found with contains, so BusItemSend.equals decides them. The log line and the
     * count are written even when the item was already queued.
     */
    public void enqueue(BusItemSend busItemSend) {

        synchronized (pendingSends) {

            // Only if not already in list.
            if (!pendingSends.contains(busItemSend)) {

                pendingSends.add(busItemSend);
            }

            CommLog.logFormatted(1L, getClass().getSimpleName() + ": New message to request status from MCT! Code: %d, ExtId: %d, ItemType: %d, Count: %d", busItemSend.getCode(), this.resolveExtId(busItemSend), busItemSend.getItemType(), pendingSends.size());
        }
    }

    /** Grabs the next message from the pending list and processes it. */
    public void processNext() {

        // Status request for the MCT.
        final CommSatActGetMsgStatus res = new CommSatActGetMsgStatus();

        // Throttle: a last request at 5,000 ms and a call at 12,000 ms give 7,000 < 10,000, so the
        // call returns without touching the queue.
        if (System.nanoTime() / 1000000 - lastRequestMillis < 10 * 1000) {

            return;
        }

        // The lock is held through both device round trips below, so enqueue, reload and reset
        // block until this call returns.
        synchronized (pendingSends) {

            // Stamped before the empty check, so even a call that finds nothing queued starts a
            // new 10-second wait.
            lastRequestMillis = System.nanoTime() / 1000000;

            // Anything to process?
            if (0 != pendingSends.size()) {

                // Only the head is handled per call. If its stored status is 8 and the MCT still
                // holds it, it stays first and is asked about again on a later call, ahead of
                // everything behind it.
                BusItemSend busItemSend = (BusItemSend) pendingSends.get(0);

                int extId = 0;

                // Resolve types.
                boolean removeFromMctQueue = false;
                BusMessage message = null;
                BusAdmMessage admMsg = null;
                BusPositionHistory bph = null;
                // Status stored on the item itself, read before the request is sent; it decides
                // below whether the item leaves the queue at once.
                int msgStatus = 0;


                switch (busItemSend.getItemType()) {

                    case 1:

                        // Grab message.
                        message = (BusMessage) busItemSend.getItem();
                        // Messages and administrative messages carry their MCT id on the item,
                        // while position histories must be looked up in OutboundCache.
                        extId = (Integer) CodecUtils.mask(message.getExtDevMessageId(), 0xFF);
                        msgStatus = message.getNumMsgStatus();

                        break;

                    case 2:

                        // Grab message.
                        admMsg = (BusAdmMessage) busItemSend.getItem();
                        extId = (Integer) CodecUtils.mask(admMsg.getExtDevMessageId(), 0xFF);
                        msgStatus = admMsg.getNumMsgStatus();

                        break;

                    case 3:

                        // Grab position history.
                        bph = (BusPositionHistory) busItemSend.getItem();

                        // Resolve the ext id from the outbound cache.
                        extId = (Integer) CodecUtils.mask(resolveExtId(busItemSend), 0xFF);

                        msgStatus = bph.getNumMsgStatus();

                        break;

                    default:
                        // The item is left at the head of the queue.
                        CommLog.log(4L, "Invalid " + ItemType.class.getSimpleName() + ": " + busItemSend.getItemType());

                        return;
                }

                // Request status.

                try {

                    res.setExtId(extId);
                    getSender().getExecutor().execute(res, getSender().getChannel());
                    removeFromMctQueue = res.isSuccess();

                    // Error code 17 also counts as removed from the MCT queue.
                } catch (ActionException e) {

                    // Any other error code leaves removeFromMctQueue false, so the item is kept
                    // and retried.
                    removeFromMctQueue = e.getErrorCode() == 17;
                }

                // Status other than 8? Then nothing is left to request.
                if (msgStatus != 8) {

                    // Done processing.
                    pendingSends.remove(0);
                    // Items in any stored status other than 8 leave the queue after this one
                    // request, whatever its outcome.
                    return;
                }


                // Check if we're to remove from the MCT queue.
                if (removeFromMctQueue) {

                    // Hook it.
                    switch (busItemSend.getItemType()) {

                        case 1:

                            // Get the active connection type.
                            Integer networkType = (Integer) ServiceSettings.CONNECTION_TYPE.get();

                            // Depending on the type, set the msg status to something.
                            if (networkType == 0
                                    || networkType == 3) {

                                // Network types 0 and 3 give status 6 and type 2 gives status 2.
                                // Any other type only logs, and the stored status 8 is written
                                // back unchanged below.
                                message.setNumMsgStatus(6);
                            } else if (networkType == 2) {

                                message.setNumMsgStatus(2);
                            } else {

                                CommLog.logFormatted(4L, getClass().getSimpleName() + " ERROR! Unknown connection type: %d! MessageCode: %d", networkType, message.getCode());
                            }

                            // Fetch the message data from the MCT to read its timestamp.
                            CommSatActGetMsgData
                                    msgData = new CommSatActGetMsgData();
                            msgData.setExtId(extId);
                            // Stays 0 if the send or the timestamp read throws, which selects the
                            // system time below.
                            long mctTime = 0L;

                            try {

                                // The 15-second timeout covers only this fetch; the finally block
                                // restores the previous timeout whether or not the fetch fails.
                                getSender().setTimeout(15000);
                                getSender().getExecutor().send(msgData, false, getSender().getChannel());

                                // The timestamp is read from the device state after the send, not
                                // from msgData.
                                mctTime = getSender().getDevice().getLastTimestamp();
                                CommLog.log(63L, String.format("Timestamp is: %d", mctTime));
                            }  catch (Exception ex) {
                                System.out.println("CommSatActGetMsgStatus:  execute: Exception: " + ex.getMessage());
                            } finally {
                                getSender().restoreTimeout();
                            }

                            Date actualDate = Clock.now();
                            long diff = Math.abs(actualDate.getTime()
                                    - mctTime);
                            System.out.println(String
                                    .format("CommSatActGetMsgStatus: execute - diff date is %d > 86400000",
                                            diff));

                            CommLog.log(63L, String.format("currentDate: %d mctDate: %d difference: %d", actualDate.getTime(), mctTime, diff));

                            // The MCT time is used only when it is set and at least one day
                            // (86,400,000 ms) away from the phone clock. For example, now at
                            // 200,000,000 and mctTime at 100,000,000 give a diff of 100,000,000,
                            // so the MCT date is used. Within the day, the system time is used.
                            if (mctTime == 0
                                    || diff < 86400000) {
                                Date systemDate = Clock.now();
                                CommLog.log(63L, String.format("SystemDate: %s",
                                        systemDate.toString()));

                                message.setLastStatusTime(systemDate);
                            } else {
                                Date mctDate = new Date(mctTime);
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");

                                CommLog.log(63L, String.format("MctDate: %s",
                                        sdf.format(mctDate)));

                                message.setLastStatusTime(mctDate);

                                // The device error time is cleared only on this MCT-date branch.
                                getSender().getDevice().setErrorTime(0L);

                            }
                            System.out
                                    .println(String
                                            .format("CommSatActGetMsgStatus:  execute - msgid: %d datelaststatustime: %s",
                                                    message.getMessageId(),
                                                    message.getLastStatusTime().toString()));

                            // Now update it.
                            getService().getDatabase().updateMessageStatus(message, message.getNumMsgStatus(), null, null, null, null, null, null, null, null, message.getMessageId(), null);

                            // Tells the apps of the new status (event 2).
                            getService().sendStatus(2,
                                    message.getCode(),
                                    2L);
                            // Event 22 with the new numeric status and the message
                            // subtype as text.
                            getService().sendStatusText(22, message.getCode(), (long) message.getNumMsgStatus().intValue(), String.valueOf(message.getSubtype()));

                            // We done.
                            break;

                        // Administrative messages become status 6 regardless of network type and
                        // take the phone clock as status time.
                        case 2:

                            // Set the status.
                            admMsg.setNumMsgStatus(6);
                            admMsg.setLastStatusTime(Clock.now());


                            // We need to update the date too.
                            getService().getDatabase().updateAdmMessageStatus(admMsg, admMsg.getNumMsgStatus(), null, null, null, null);


                            break;

                        case 3:

                            // Position histories are updated on the object, and their entry is
                            // removed from OutboundCache under the key resolveExtId finds for
                            // them.
                            bph.setNumMsgStatus(6);
                            bph.setLastStatusTime(Clock.now());

                            // Drop the item from the outbound cache.
                            OutboundCache.INSTANCE.remove(resolveExtId(busItemSend));

                            break;

                        default:
                            // Unknown types log here but still fall through to the removal below.
                            CommLog.log(4L, getClass().getSimpleName() + " Invalid " + ItemType.class.getSimpleName() + ": " + busItemSend.getItemType());
                    }


                    // Transmission processed successfully.
                    pendingSends.remove(0);
                }
            }
        }
    }

    /**
     * Returns the external device message id of the item, or 0 if none is known.
     */
    public int resolveExtId(BusItemSend busItemSend) {
        // Items of types 1 and 2 get their id the same way processNext does; unknown types log and
        // yield 0.
        int extId;
        switch (busItemSend.getItemType()) {
            case 1:

                // Grab message.
                final BusMessage message = (BusMessage) busItemSend.getItem();
                extId = (Integer) CodecUtils.mask(message.getExtDevMessageId(), 0xFF);

                break;

            case 2:

                // Grab message.
                final BusAdmMessage admMsg = (BusAdmMessage) busItemSend.getItem();
                extId = (Integer) CodecUtils.mask(admMsg.getExtDevMessageId(), 0xFF);

                break;

            case 3:

                // Grab position history.
                final BusPositionHistory bph = (BusPositionHistory) busItemSend.getItem();

                // Get the code of this bph.
                final Long bphMsgCode = bph.getCode();

                // Get the outbound cache here.
                Map outbound = OutboundCache.INSTANCE.getEntries();

                // Scan the cache for this code.
                Integer outboundCacheExtId = 0;

                // Iterate.
                Set<Map.Entry> entries = (Set<Map.Entry>) outbound.entrySet();

                // Each entry maps an ext id key to a list of position histories, and the first
                // entry whose list holds a history with an equal code wins. The inner break only
                // leaves the inner loop, hence the check after it.
                for (Map.Entry next : entries) {

                    // Does this list contain it?
                    List<BusPositionHistory> messages = (List<BusPositionHistory>) next.getValue();

                    // Iterate over messages looking for this code.
                    for (BusPositionHistory message2 : messages) {

                        // Match?
                        if (message2.getCode().equals(bphMsgCode)) {

                            // Set.
                            outboundCacheExtId = (Integer) next.getKey();


                            break;
                        }
                    }

                    // Break?
                    if (0 != outboundCacheExtId) {

                        break;
                    }
                }

                // Set?
                if (0 != outboundCacheExtId) {

                    // Set the ID.
                    extId = (Integer) CodecUtils.mask(outboundCacheExtId, 0xFF);
                } else {

                    // 0 means no cache list holds this code; a matching key that is itself 0 also
                    // ends here.
                    extId = 0;
                }

                break;

            default:
                extId = 0;
                CommLog.log(4L, "Invalid " + ItemType.class.getSimpleName() + ": " + busItemSend.getItemType());
        }
        return extId;
    }

    /** Reloads the pending list when parameter 986 is set to 1. */
    public ServiceSettings.ParameterListener eventListener = new ServiceSettings.ParameterListener() {
        @Override
        public void onParameterChanged(int number, int type, String value) {
            // The value passed in is not read; the listener checks NETWORK_MODE instead, and only
            // value 1 reloads the list. Unlike reload, lastRequestMillis keeps its value, so the
            // 10-second spacing continues.
            if (number == 986) {
                final int eventVal = ((Integer) ServiceSettings.NETWORK_MODE.get()).intValue();
                switch (eventVal) {
                    case 1:

                        synchronized (pendingSends) {

                            pendingSends.clear();

                            // The list is refilled in place, so every caller keeps locking the
                            // one list.
                            pendingSends.addAll(getService().getDatabase().loadPendingSends());
                        }


                }
            }
        }
    };


}
