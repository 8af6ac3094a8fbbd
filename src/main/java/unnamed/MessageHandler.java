/*
 * Keeps outgoing and incoming messages and administrative messages in a send queue and an item
 * store, both inherited from the base class, and serializes most work on them with the inherited
 * lock. New items come in through saveAdmMessage, saveMessage and sendMessage. Status changes
 * arrive either by item code (updateMessage, updateAdmMessage) or by the message id reported back
 * (getStatusReportItem, which calls confirmMessage or confirmAdmMessage). Bulk routines select
 * items from the store by status, then reset, re-enqueue or report them. Delete routines prune the
 * queue first and then the store. The send* builders turn protocol PDUs into administrative
 * messages with priority 1 and queue them through saveAdmMessage.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyStatus;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetResponse;
import br.com.dormevex.jdbaccesslib.dbobjects.DbAdmMessageParam;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MessageHandler extends BaseItemManager
{
  /**
   * The send-queue store goes to the base class, which also supplies the sendQueue, lock and item
   * store used by every method here.
   */
  public MessageHandler(CommManager pCommManager)
  {
    super(DaoFactory.getSendQueueStore(), pCommManager);
  }
  
  /**
   * Null arguments leave the matching field unchanged. The stored message is located by code,
   * first in the in-memory queue and then in the store, and is written back through
   * sendQueue.update only when it was found.
   */
  public void updateAdmMessage(BusAdmMessage pMsg, Integer pNumMsgStatus, Integer pTransmittedChannel, Integer pExtDevMessageId, Long pOsMsgId, Long pOsMessageGmn)
  {
    this.lock.lock();
    try
    {
      BusAdmMessage lAdmMsg = null;
      
      BusAdmMessage lMsgPattern = new BusAdmMessage();
      lMsgPattern.setCode(pMsg.getCode());
      BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
      // find looks only in the queue; on a miss, load fills a fresh wrapper from storage and
      // returns the number of rows found.
      BusItemSend lItemSend = (BusItemSend)this.sendQueue.find(lItemSendPattern);
      if (lItemSend != null)
      {
        lAdmMsg = (BusAdmMessage)lItemSend.getItem();
      }
      else
      {
        lItemSend = new BusItemSend(lMsgPattern);
        if (this.sendQueue.load(lItemSend) > 0L) {
          lAdmMsg = (BusAdmMessage)lItemSend.getItem();
        } else {
          CommLog.logFormat(4L, "Can't find administrative message to update! Code: %d", new Object[] { pMsg.getCode() });
        }
      }
      if (lAdmMsg != null)
      {
        if (pNumMsgStatus != null) {
          // The condition reduces to "requested status is 6 and stored status is not 8". For
          // example, stored 5 with requested 6 is rejected, and the caller's pMsg gets the stored
          // status 5 and its time back. Stored 8 with requested 6 is applied.
          if ((pNumMsgStatus.intValue() == 6) && ((pNumMsgStatus.intValue() != 6) || (lAdmMsg.getNumMsgStatus().intValue() != 8)))
          {
            pMsg.setNumMsgStatus(lAdmMsg.getNumMsgStatus());
            pMsg.setLastStatusTime(lAdmMsg.getLastStatusTime());
            CommLog.logFormat(4L, "*** Invalid AdmMessageStatus transition: %d to %d! MsgCode: %d", new Object[] { lAdmMsg.getNumMsgStatus(), pNumMsgStatus, pMsg.getCode() });
          }
          else
          {
            lAdmMsg.setNumMsgStatus(pNumMsgStatus);
            // The administrative path stamps the transition with the current clock time.
            lAdmMsg.setLastStatusTime(Clock.now());
          }
        }
        if (pTransmittedChannel != null) {
          lAdmMsg.setTransmittedChannel(pTransmittedChannel);
        }
        if (pExtDevMessageId != null) {
          lAdmMsg.setExtDevMessageId(pExtDevMessageId);
        }
        if (pOsMsgId != null) {
          lAdmMsg.setMessageId(pOsMsgId);
        }
        if (pOsMessageGmn != null) {
          lAdmMsg.setGmn(pOsMessageGmn);
        }
        // Runs after all optional fields are set, so one update persists every change together.
        this.sendQueue.update(lItemSend);
      }
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Works like updateAdmMessage but carries more optional fields. A status change takes its
   * timestamp from the caller's message rather than from the clock.
   */
  public void updateMessage(BusMessage pMsg, Integer pNumMsgStatus, Integer pOutOfBandStatus, Long pOutOfBandSessionId, String pOutOfBandFilename, Date pSendReceivedTime, Date pDeliveryTime, Integer pTransmissionChannel, Integer pTransmittedChannel, Integer pExtDevMessageId, Long pOsMsgId, Long pOsMessageGmn)
  {
    this.lock.lock();
    try
    {
      // Read from the caller's message before any lookup and written onto the stored copy at the
      // end, so the stored message always ends up with the caller's download session id.
      long lOutOfBandDownloadSessionId = pMsg.getOutOfBandDownloadSessionId();
      
      BusMessage lMessage = null;
      BusMessage lMsgPattern = new BusMessage();
      lMsgPattern.setCode(pMsg.getCode());
      BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
      BusItemSend lItemSend = (BusItemSend)this.sendQueue.find(lItemSendPattern);
      if (lItemSend != null)
      {
        lMessage = (BusMessage)lItemSend.getItem();
      }
      else
      {
        lItemSend = new BusItemSend(lMsgPattern);
        if (this.sendQueue.load(lItemSend) > 0L) {
          lMessage = (BusMessage)lItemSend.getItem();
        } else {
          CommLog.logFormat(4L, "Can't find message to update! Code: %d", new Object[] { pMsg.getCode() });
        }
      }
      if (lMessage != null)
      {
        if (pNumMsgStatus != null) {
          // Uses the same rule as the administrative path: status 6 is accepted only when the
          // stored status is 8, and on rejection pMsg gets the stored status back.
          if ((pNumMsgStatus.intValue() == 6) && ((pNumMsgStatus.intValue() != 6) || (lMessage.getNumMsgStatus().intValue() != 8)))
          {
            pMsg.setNumMsgStatus(lMessage.getNumMsgStatus());
            pMsg.setLastStatusTime(lMessage.getLastStatusTime());
            CommLog.logFormat(4L, "*** Invalid MessageStatus transition: %d to %d! MsgCode: %d", new Object[] { lMessage.getNumMsgStatus(), pNumMsgStatus, pMsg.getCode() });
          }
          else
          {
            lMessage.setNumMsgStatus(pNumMsgStatus);
            lMessage.setLastStatusTime(pMsg.getLastStatusTime());
          }
        }
        if (pOutOfBandStatus != null) {
          lMessage.setOutOfBandNumMsgStatus(pOutOfBandStatus);
        }
        if (pOutOfBandSessionId != null) {
          lMessage.setOutOfBandSessionId(pOutOfBandSessionId);
        }
        if (pOutOfBandFilename != null) {
          lMessage.setOutOfBandFilename(pOutOfBandFilename);
        }
        if (pSendReceivedTime != null) {
          lMessage.setSendReceivedTime(pSendReceivedTime);
        }
        if (pDeliveryTime != null) {
          lMessage.setDeliveryTime(pDeliveryTime);
        }
        if (pTransmissionChannel != null) {
          lMessage.setTransmissionChannel(pTransmissionChannel);
        }
        if (pTransmittedChannel != null) {
          lMessage.setTransmittedChannel(pTransmittedChannel);
        }
        if (pExtDevMessageId != null) {
          lMessage.setExtDevMessageId(pExtDevMessageId);
        }
        lMessage.setMessageId(pOsMsgId);
        if (pOsMessageGmn != null) {
          lMessage.setGmn(pOsMessageGmn);
        }
        lMessage.setOutOfBandDownloadSessionId(Long.valueOf(lOutOfBandDownloadSessionId));
        
        // Persists the stored copy only; pMsg itself changes only when a transition is rejected.
        this.sendQueue.update(lItemSend);
      }
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Every administrative message enters the queue in status 1, with status and creation times set
   * to now. It always returns true, and failures surface only as exceptions from the queue.
   */
  public boolean saveAdmMessage(BusAdmMessage pMsg)
  {
    this.lock.lock();
    try
    {
      pMsg.setNumMsgStatus(Integer.valueOf(1));
      pMsg.setLastStatusTime(Clock.now());
      pMsg.setCreatedTime(Clock.now());
      
      this.sendQueue.add(new BusItemSend(pMsg));
    }
    finally
    {
      this.lock.unlock();
    }
    return true;
  }
  
  /**
   * Adds the message as given, with no status or time stamping, unlike saveAdmMessage.
   */
  public void saveMessage(BusMessage pMsg)
  {
    this.lock.lock();
    try
    {
      this.sendQueue.add(new BusItemSend(pMsg));
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Converts the message, builds a read receipt from it, applies the configured read-receipt
   * priority and queues it in status 1 through saveAdmMessage.
   */
  public void sendAsAdmMessage(BusMessage pMsg)
  {
    BusAdmMessage lAdmMsg = AdmMessageMapper.buildReadReceiptMessage(MessageConverter.convert(pMsg));
    lAdmMsg.setNumMsgPriority((Integer)ServiceSettings.readReceiptPriority.getValue());
    saveAdmMessage(lAdmMsg);
  }
  
  /**
   * Moves every message and administrative message in status 8 (logged as Transmitting) back to
   * status 5 (Not processed), so they can be picked up again.
   */
  public void resetTransmittingMessages()
  {
    BusMessage lMsgPattern = new BusMessage();
    BusAdmMessage lAdmMsgPattern = new BusAdmMessage();
    ItemStore lItemStore = getItemStore();
    this.lock.lock();
    try
    {
      BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
      lMsgPattern.setNumMsgStatus(Integer.valueOf(8));
      List<BusItemSend> lItems = lItemStore.select(lItemSendPattern, false);
      for (BusItemSend lItemSend : lItems)
      {
        BusMessage lMsg = (BusMessage)lItemSend.getItem();
        lMsg.setNumMsgStatus(Integer.valueOf(5));
        // The store is updated first, then the queue's copy is refreshed, so both agree on the new
        // status 5.
        lItemStore.update(lItemSend, null, true, false);
        this.sendQueue.refresh(lItemSend);
        CommLog.logFormat(1L, "*** Message (code: %d) status 'Transmitting' changed to 'Not processed'!", new Object[] { lMsg.getCode() });
      }
      lItemSendPattern = new BusItemSend(lAdmMsgPattern);
      lAdmMsgPattern.setNumMsgStatus(Integer.valueOf(8));
      lItems = lItemStore.select(lItemSendPattern, false);
      for (BusItemSend lItemSend : lItems)
      {
        BusAdmMessage lMsg = (BusAdmMessage)lItemSend.getItem();
        lMsg.setNumMsgStatus(Integer.valueOf(5));
        lItemStore.update(lItemSend, null, true, false);
        this.sendQueue.refresh(lItemSend);
        CommLog.logFormat(1L, "*** AdmMessage (code: %d) status 'Transmitting' changed to 'Not processed'!", new Object[] { lMsg.getCode() });
      }
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Collects forward messages in status 8 plus administrative messages in status 8 into one list.
   * It runs without taking the lock.
   */
  public List getTransmittingMessages()
  {
    BusMessage lMsgPattern = new BusMessage();
    BusAdmMessage lAdmMsgPattern = new BusAdmMessage();
    
    BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
    BusItemSend lItemAdmSendPattern = new BusItemSend(lAdmMsgPattern);
    ItemStore lItemStore = getItemStore();
    
    lMsgPattern.setIsForward(Boolean.valueOf(true));
    lMsgPattern.setNumMsgStatus(Integer.valueOf(8));
    lAdmMsgPattern.setNumMsgStatus(Integer.valueOf(8));
    List<BusItemSend> lItems = lItemStore.select(lItemSendPattern, false);
    List<BusItemSend> lItemsA = lItemStore.select(lItemAdmSendPattern, false);
    // The first list returned by select is extended in place and returned, so it must be
    // modifiable.
    lItems.addAll(lItemsA);
    return lItems;
  }
  
  /**
   * For each incoming (non-forward) message still in status 3, fires event 0 with the item code
   * and status event 22 with status 3 and the item subtype as text. It runs without the lock.
   */
  public void reportUnreadMessages()
  {
    BusMessage lMsgPattern = new BusMessage();
    BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
    ItemStore lItemStore = getItemStore();
    
    CommLog.log(1L, "Loading messages not read...");
    lMsgPattern.setIsForward(Boolean.valueOf(false));
    lMsgPattern.setNumMsgStatus(Integer.valueOf(3));
    List<BusItemSend> lItems = lItemStore.select(lItemSendPattern, false);
    CommLog.logFormat(1L, "Messages not read: %d", new Object[] { Integer.valueOf(lItems.size()) });
    for (BusItemSend lItemSend : lItems)
    {
      getCommManager().fireEvent(0, lItemSend.getCode());
      getCommManager().fireStatusEvent(22, lItemSend.getCode(), 3L, String.valueOf(lItemSend.getNumSubtype()));
    }
  }
  
  /**
   * Gathers pending messages from three selections: forward in status 1, forward in status 8, and
   * incoming in status 7. Read receipts among them are sent as administrative messages, and every
   * other item is enqueued unless the queue already holds it.
   */
  public void sendReadReceipts()
  {
    BusMessage lMsgPattern = new BusMessage();
    BusItemSend lItemSendPattern = new BusItemSend(lMsgPattern);
    ItemStore lItemStore = getItemStore();
    
    CommLog.log(1L, "Loading messages...");
    
    long lTotal = 0L;
    long lTotalTransmitting = 0L;
    long lTotalReadOob = 0L;
    this.lock.lock();
    try
    {
      lMsgPattern.setIsForward(Boolean.valueOf(true));
      lMsgPattern.setNumMsgStatus(Integer.valueOf(1));
      List lItems = lItemStore.select(lItemSendPattern, false);
      lTotal = lItems.size();
      
      // The same pattern object is reused for each select, with its fields changed between calls;
      // the second query keeps isForward true and changes only the status.
      lMsgPattern.setNumMsgStatus(Integer.valueOf(8));
      List lItemsTransmitting = lItemStore.select(lItemSendPattern, false);
      lItems.addAll(lItemsTransmitting);
      lTotalTransmitting = lItemsTransmitting.size();
      
      // The third query switches to incoming messages in status 7, the status sendMessage gives to
      // out-of-band arrivals.
      lMsgPattern.setIsForward(Boolean.valueOf(false));
      lMsgPattern.setNumMsgStatus(Integer.valueOf(7));
      List lItemsReadOob = lItemStore.select(lItemSendPattern, false);
      lItems.addAll(lItemsReadOob);
      lTotalReadOob = lItemsReadOob.size();
      for (Iterator lIterator = lItems.iterator(); lIterator.hasNext();)
      {
        BusItemSend lItemSend = (BusItemSend)lIterator.next();
        BusMessage lMessage = (BusMessage)lItemSend.getItem();
        if (lMessage.getSubtype().intValue() == -1)
        {
          // Subtype -1 items are read receipts: not counted as messages, sent as administrative messages
          lTotal -= 1L;
          sendAsAdmMessage(lMessage);
          // After its administrative copy is queued, the original is marked status 2 so it is not
          // picked up again by the next run.
          lMessage.setNumMsgStatus(Integer.valueOf(2));
          lMessage.setLastStatusTime(Clock.now());
          try
          {
            lItemStore.update(lItemSend, null, true, false);
          }
          catch (DataException lE)
          {
            CommLog.logException(2L, lE, "ERROR %s: Updating Read Receipt. Code: %d", new Object[] { getClass().getSimpleName(), lMessage.getCode() });
            try
            {
              // If the status update fails, the item is deleted instead, and a failure of that
              // delete is ignored. Either way the receipt is not resent from this copy.
              lItemStore.delete(lItemSend, null, false);
            }
            catch (Exception lF) {}
          }
        }
        else if (this.sendQueue.find(lItemSend) == null)
        {
          // The find check keeps an item already in the queue from being added twice.
          this.sendQueue.enqueue(lItemSend);
        }
      }
    }
    finally
    {
      // Logged in finally, so the totals appear even if a step throws. Example: 4 items in status
      // 1, one of them subtype -1, 2 in status 8 and 1 in status 7 give "Messages to send: 3,
      // Transmitting: 2, NotReadOob: 1".
      CommLog.logFormat(1L, "Messages to send: %d, Transmitting: %d, NotReadOob: %d", new Object[] { Long.valueOf(lTotal), Long.valueOf(lTotalTransmitting), Long.valueOf(lTotalReadOob) });
      this.lock.unlock();
    }
  }
  
  /**
   * Looks up an administrative message by the reported message id, sets the reported status and
   * the current time, and persists it. It returns the updated message, or null when no message
   * matches or a DataException occurs.
   */
  public BusAdmMessage confirmAdmMessage(long pOsMsgId, long pOsMessageGmn, long pMsgStatus)
  {
    BusAdmMessage lAdmMsg = null;
    this.lock.lock();
    try
    {
      lAdmMsg = new BusAdmMessage();
      lAdmMsg.setMessageId(Long.valueOf(pOsMsgId));
      BusItemSend lItemSendPattern = new BusItemSend(lAdmMsg);
      // The pattern object is the one then modified and returned, so it must hold the loaded data
      // after a successful load.
      long lTotal = this.sendQueue.load(lItemSendPattern);
      if (lTotal > 0L)
      {
        lAdmMsg.setNumMsgStatus((int)pMsgStatus);
        lAdmMsg.setLastStatusTime(Clock.now());
        // A GMN already stored is kept; the reported GMN is used only to fill a missing one.
        if (lAdmMsg.getGmn() == null) {
          lAdmMsg.setGmn(Long.valueOf(pOsMessageGmn));
        }
        // update persists the change, and refresh then brings the queue's copy in line with it.
        this.sendQueue.update(lItemSendPattern);
        this.sendQueue.refresh(lItemSendPattern);
      }
      else
      {
        CommLog.logFormat(2L, "ERROR receiveAdmMsgConfirmation! AdmMessage with ItemId %d not found!", new Object[] { Long.valueOf(pOsMsgId) });
        lAdmMsg = null;
      }
    }
    catch (DataException lE)
    {
      CommLog.logException(2L, lE, "ERROR receiveAdmMsgConfirmation! AdmMessage ItemId %d", new Object[] { Long.valueOf(pOsMsgId) });
      lAdmMsg = null;
    }
    finally
    {
      this.lock.unlock();
    }
    return lAdmMsg;
  }
  
  /**
   * Decides whether the reported id belongs to a message or an administrative message by querying
   * messages first. It returns a new wrapper around the confirmed item, or null when neither kind
   * matches or the confirmation fails.
   */
  public BusItemSend getStatusReportItem(long pOsMsgId, long pOsMessageGmn, long pMsgStatus)
  {
    BusMessage lMsgPattern = new BusMessage();
    BusMessage lMessage = null;
    
    BusItemSend lItemSend = null;
    lMsgPattern.setMessageId(Long.valueOf(pOsMsgId));
    
    // These queries run without the lock; the lock is taken only inside confirmMessage or
    // confirmAdmMessage.
    MessageQuery lMessageQuery = new MessageQuery(DaoFactory.getConnection());
    final List<BusMessage> lListMessages = lMessageQuery.select(lMsgPattern, false);
    if (lListMessages.size() > 0)
    {
      lMessage = (BusMessage)lListMessages.get(0);
      // When the stored message already has status 2 and the report carries -5514, the report is
      // treated as status 2.
      if ((lMessage.getNumMsgStatus().intValue() == 2L) && (pMsgStatus == -5514L))
      {
        CommLog.logFormat(1L, "AapPduMessageStatusReport: Received MsgId: %d! Possible discard duplicate message on the mobile!", pMsgStatus);
        pMsgStatus = 2L;
      }
      // A reported status of 0 is stored as 2; any other value is stored as given.
      lMessage = confirmMessage(pOsMsgId, pOsMessageGmn, pMsgStatus == 0L ? 2L : pMsgStatus);
      if (lMessage != null) {
        lItemSend = new BusItemSend(lMessage);
      }
    }
    else
    {
      AdmMessageQuery lAdmMessageQuery = new AdmMessageQuery(DaoFactory.getConnection());
      BusAdmMessage lAdmMsgPattern = new BusAdmMessage();
      lAdmMsgPattern.setMessageId(Long.valueOf(pOsMsgId));
      List<BusAdmMessage> lListAdmMessages = lAdmMessageQuery.select(lAdmMsgPattern, false);
      if (lListAdmMessages.size() > 0)
      {
        // Administrative reports pass the status through unchanged; there is no mapping from 0 to
        // 2 on this path.
        BusAdmMessage lAdmMessage = confirmAdmMessage(pOsMsgId, pOsMessageGmn, pMsgStatus);
        if (lAdmMessage != null) {
          lItemSend = new BusItemSend(lAdmMessage);
        }
      }
    }
    return lItemSend;
  }
  
  /**
   * Returns false without saving when a message with the same GMN is already stored. Out-of-band
   * messages start in status 7 with out-of-band status 1 and go through the queue; others start in
   * status 3, go straight to storage, and trigger a new-message notice and their unread status (22).
   */
  public boolean sendMessage(BusMessage pMessage)
  {
    // The GMN duplicate check and the position copy run outside the lock; only the queue add is
    // guarded.
    ItemStore lItemStore = getItemStore();
    
    BusMessage lMsgPattern = new BusMessage();
    BusItemSend lItemSend = new BusItemSend(pMessage);
    BusPositionLast lLastPosition = new BusPositionLast();
    
    lMsgPattern.setGmn(pMessage.getGmn());
    // A message whose GMN is already stored returns false before any field of pMessage is changed.
    List<BusItemSend> lMessages = lItemStore.select(new BusItemSend(lMsgPattern), false);
    if (lMessages.size() > 0) {
      return false;
    }
    if (pMessage.getIsOutOfBandMessage())
    {
      pMessage.setNumMsgStatus(Integer.valueOf(7));
      pMessage.setOutOfBandNumMsgStatus(Integer.valueOf(1));
    }
    else
    {
      pMessage.setNumMsgStatus(Integer.valueOf(3));
    }
    pMessage.setLastStatusTime(Clock.now());
    pMessage.setIsForward(Boolean.valueOf(false));
    pMessage.setSendReceivedTime(Clock.now());
    
    // The comm manager fills the last known position, which is then copied onto the message.
    getCommManager().getLastPosition(lLastPosition);
    PositionMapper.copyLastPosition(pMessage, lLastPosition);
    if (pMessage.getIsOutOfBandMessage())
    {
      this.lock.lock();
      try
      {
        this.sendQueue.add(lItemSend);
      }
      finally
      {
        this.lock.unlock();
      }
    }
    else
    {
      // Non-out-of-band messages bypass the send queue and are inserted directly into the store.
      lItemStore.insert(lItemSend);
      getCommManager().getMessageNotifier().notifyNewMessage();
      getCommManager().fireStatusEvent(22, lItemSend.getCode(), 3L, String.valueOf(lItemSend.getNumSubtype()));
    }
    return true;
  }
  
  /**
   * Works like confirmAdmMessage for regular messages. After persisting, it also fires status
   * event 22 with the raw reported status and the message form number.
   */
  public BusMessage confirmMessage(long pOsMsgId, long pOsMessageGmn, long pMsgStatus)
  {
    BusMessage lMessage = null;
    this.lock.lock();
    try
    {
      lMessage = new BusMessage();
      BusItemSend lItemSend = new BusItemSend(lMessage);
      lMessage.setMessageId(Long.valueOf(pOsMsgId));
      long lTotal = this.sendQueue.load(lItemSend);
      if (lTotal > 0L)
      {
        lMessage.setNumMsgStatus((int)pMsgStatus);
        lMessage.setLastStatusTime(Clock.now());
        if (lMessage.getGmn() == null) {
          lMessage.setGmn(Long.valueOf(pOsMessageGmn));
        }
        this.sendQueue.update(lItemSend);
        this.sendQueue.refresh(lItemSend);
        // The event carries pMsgStatus exactly as received, so a caller passing a mapped value
        // controls what listeners see.
        getCommManager().fireStatusEvent(22, lMessage.getCode(), pMsgStatus, String.valueOf(lMessage.getNumForm()));
      }
      else
      {
        CommLog.logFormat(2L, "ERROR receiveMsgConfirmation! Message with ItemId %d not found!", new Object[] { Long.valueOf(pOsMsgId) });
        lMessage = null;
      }
    }
    catch (DataException lE)
    {
      CommLog.logException(2L, lE, "ERROR receiveMsgConfirmation! Message ItemId %d", new Object[] { Long.valueOf(pOsMsgId) });
      lMessage = null;
    }
    finally
    {
      this.lock.unlock();
    }
    return lMessage;
  }
  
  /**
   * Removes matching messages from the in-memory queue first and then from the message store, both
   * under the lock.
   */
  public void deleteMessagesByCode(long pCode)
  {
    this.lock.lock();
    try
    {
      SendQueue.MessageCursor lCursor = this.sendQueue.iterator();
      while (lCursor.hasNext())
      {
        BusItemSend lItemSend = (BusItemSend)lCursor.next();
        if (lItemSend.getItemType() == ItemType.MESSAGE)
        {
          BusMessage lMessage = (BusMessage)lItemSend.getItem();
          // With pCode 0 the code check is bypassed, so every queued message is removed;
          // administrative messages are never touched.
          if ((lMessage.getCode().longValue() == pCode) || (pCode == 0L)) {
            lCursor.remove();
          }
        }
      }
      // A code of 0 deletes all messages
      BusMessage lMessage = null;
      if (pCode != 0L)
      {
        lMessage = new BusMessage();
        lMessage.setCode(Long.valueOf(pCode));
      }
      // A null pattern is passed for code 0, while any other code gets a pattern holding that
      // code.
      DaoFactory.getMessageStore().delete(null, lMessage, false);
    }
    catch (DataException lE)
    {
      CommLog.logException(2L, lE, "ERROR %s: Can't delete Msgs by code: %d", new Object[] { getClass().getSimpleName(), Long.valueOf(pCode) });
      // Logged and rethrown, so the caller sees the failure. The lock is still released by
      // finally.
      throw lE;
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Removes messages tied to the form's code from the queue and then from the store. A failure on
   * one queued item is logged and the loop goes on; a failure of the store delete is logged and
   * not rethrown.
   */
  public void deleteMessagesByForm(BusForm pForm)
  {
    this.lock.lock();
    try
    {
      SendQueue.MessageCursor lCursor = this.sendQueue.iterator();
      while (lCursor.hasNext())
      {
        BusItemSend lItemSend = (BusItemSend)lCursor.next();
        if (lItemSend.getItemType() == ItemType.MESSAGE)
        {
          DbMessage lMessage = (BusMessage)lItemSend.getItem();
          // Objects.equals also counts a message with no form code as matching when the form's
          // code is null.
          if (Objects.equals(lMessage.getCodeForm(), pForm.getCode())) {
            try
            {
              lCursor.remove();
            }
            catch (DataException lE)
            {
              CommLog.logException(2L, lE, "ERROR %s: Can't delete Msg: %d by form! Num: %d, Type: %d!", new Object[] { getClass().getSimpleName(), lMessage.getCode(), pForm.getNumber(), pForm.getType() });
            }
          }
        }
      }
      BusMessage lMessage = new BusMessage();
      lMessage.setCodeForm(pForm.getCode());
      
      // The log line includes the count returned by the store delete.
      CommLog.log(1L, "Msgs removed database = " + getItemStore().delete(null, new BusItemSend(lMessage), false));
    }
    catch (DataException lE)
    {
      CommLog.logException(2L, lE, "ERROR %s: Can't delete Msgs by form! Num: %d, Type: %d!", new Object[] { getClass().getSimpleName(), pForm.getNumber(), pForm.getType() });
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Passing param id -1 skips every param check, so all pending messages of this type are removed.
   */
  public void deleteAdmMessagesByType(int pMessageTypeNum)
  {
    deleteAdmMessagesByParam(pMessageTypeNum, -1, -1, "");
  }
  
  /**
   * Removes queued administrative messages of the given type that are still in status 1, meaning
   * queued but not yet processed further. A param filter can narrow the match, and a null value
   * returns without doing anything.
   */
  public void deleteAdmMessagesByParam(int pMessageTypeNum, int pParamId, int pParamIndex, String pParamValue)
  {
    if (pParamValue == null) {
      return;
    }
    this.lock.lock();
    try
    {
      SendQueue.MessageCursor lCursor = this.sendQueue.iterator();
      while (lCursor.hasNext())
      {
        BusItemSend lItemSend = (BusItemSend)lCursor.next();
        if (lItemSend.getItemType() == ItemType.ADM_MESSAGE)
        {
          BusAdmMessage lAdmMsg = (BusAdmMessage)lItemSend.getItem();
          if ((lAdmMsg.getNumMsgStatus().intValue() == 1) && 
            (lAdmMsg.getNumMsgType().compareTo(Integer.valueOf(pMessageTypeNum)) == 0)) {
            if (pParamId != -1)
            {
              // The second argument selects whether the param values are matched field by field
              // after splitting, which holds when pParamIndex is 0 or more.
              List<BusAdmMessageParam> lParamValues = BusAdmMessageParam.getParamValuesFromList(pParamId, pParamIndex >= 0, lAdmMsg.getListAdmMsgParams());
              String lParamValueA = "";
              if (pParamIndex >= 0)
              {
                int lTotal = lParamValues.size();
                int lRemoved = 0;
                for (DbAdmMessageParam lParam : lParamValues) {
                  // Only the field at pParamIndex of each split value is compared. Matching params
                  // are removed from the message's own param list.
                  if (AdmMessageMapper.splitParamValue(lParam.getParamValue(), pParamIndex).equals(pParamValue))
                  {
                    lRemoved++;
                    lAdmMsg.getListAdmMsgParams().remove(lParam);
                  }
                }
                // The message is removed only when all its matching params were removed; otherwise it is saved
                boolean bool2Remove = lRemoved == lTotal;
                // For example, with 3 matching-id params and 1 equal value, 1 is removed and the
                // message is saved with the 2 others, staying in the queue. With 2 of 2 removed,
                // the whole message is deleted.
                if ((!bool2Remove) && (lRemoved > 0))
                {
                  lCursor.updateCurrent();
                }
                if (!bool2Remove) {
                  continue;
                }
              }
              else
              {
                if (lParamValues.size() > 0) {
                  // Without a field index, only the first param's full value is compared with
                  // pParamValue.
                  lParamValueA = ((BusAdmMessageParam)lParamValues.get(0)).getParamValue();
                }
                if (!lParamValueA.equals(pParamValue)) {
                  continue;
                }
              }
            }
            CommLog.logFormat(1L, "Removing old Adm. (Type num: %d, Param. Id: %s, Param. Value: %s)...", new Object[] { Integer.valueOf(pMessageTypeNum), Integer.valueOf(pParamId), pParamValue });
            lCursor.remove();
          }
        }
      }
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * Type 7 builds a set request and type 5 a get request. Any other type is logged and nothing is
   * queued. For type 7, pParamValues must be at least as long as pParamIds.
   */
  public void sendParameterRequest(int[] pParamIds, String[] pParamValues, int pMessageTypeNum)
  {
    BusAdmMessage lAdmMsg = null;
    switch (pMessageTypeNum)
    {
    case 7: 
      AapPduNPropertySetRequest lRequest = new AapPduNPropertySetRequest();
      for (int i = 0; i < pParamIds.length; i++)
      {
        AapFieldRecPropertyValue lValue = new AapFieldRecPropertyValue();
        lValue.PropertyId.setNumericValue(pParamIds[i]);
        // The long-size flag marks values over 255 characters. For example, a 300-character value
        // sets it, and a 255-character value does not.
        lValue.Flags1.longSizeFlag.set(pParamValues[i].length() > 255L);
        lValue.PropertyValue.setStringValue(pParamValues[i]);
        lRequest.PropValueList.add(lValue);
        // Before the new request is queued, pending type-7 messages whose param 7006 has field 1
        // equal to this property id are removed, so only the newest request per property remains
        // queued.
        deleteAdmMessagesByParam(7, 7006, 1, Integer.toString(pParamIds[i]));
      }
      lAdmMsg = AdmMessageMapper.buildNPropertySetRequestMessage(lRequest);
      lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
      saveAdmMessage(lAdmMsg);
      break;
    case 5: 
      AapPduPropertyGetRequest lGetRequest = new AapPduPropertyGetRequest();
      for (int lParamId : pParamIds)
      {
        AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest lRequestRecord = new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(lParamId);
        lGetRequest.PropRecordList.add(lRequestRecord);
        // Stale get requests for the same property id are removed the same way before the new one
        // is queued.
        deleteAdmMessagesByParam(5, 7006, 1, Integer.toString(lParamId));
      }
      lAdmMsg = AdmMessageMapper.buildPropertyGetRequestMessage(lGetRequest);
      lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
      saveAdmMessage(lAdmMsg);
      break;
    default: 
      CommLog.logFormat(4L, "sendParameterRequest ERROR! Invalid parameter operation type: %d", new Object[] { Integer.valueOf(pMessageTypeNum) });
    }
  }
  
  /**
   * A null or empty error-code array means success. Otherwise pParamErrorCodes must be at least as
   * long as pParamIds, since both are indexed together.
   */
  public void sendParameterResponse(int[] pParamIds, int[] pParamErrorCodes, long pRequestId, int pMessageTypeNum)
  {
    boolean bSuccess = (pParamErrorCodes == null) || (pParamErrorCodes.length == 0);
    BusAdmMessage lAdmMsg = null;
    switch (pMessageTypeNum)
    {
    case 8: 
      AapPduNPropertySetResponse lResponse = new AapPduNPropertySetResponse();
      // On failure, the global error code is left unset and per-property statuses carry the errors
      // instead.
      if (bSuccess) {
        lResponse.GlobalErrorCode.setNumericValue(0);
      }
      lResponse.RequestGmn.setNumericValue(0L);
      lResponse.RequestId.setNumericValue(pRequestId);
      if (!bSuccess) {
        for (int i = 0; i < pParamIds.length; i++)
        {
          AapFieldRecPropertyStatus lStatus = new AapFieldRecPropertyStatus();
          lStatus.PropErrorCode.setNumericValue(pParamErrorCodes[i]);
          lStatus.PropertyId.setNumericValue(pParamIds[i]);
          lResponse.PropStatusList.add(lStatus);
        }
      }
      lAdmMsg = AdmMessageMapper.buildNPropertySetResponseMessage(lResponse);
      lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
      saveAdmMessage(lAdmMsg);
      break;
    case 6: 
      AapPduPropertyGetResponse lGetResponse = new AapPduPropertyGetResponse();
      if (bSuccess) {
        lGetResponse.RequestErrorCode.setNumericValue(0);
      }
      lGetResponse.RequestId.setNumericValue(pRequestId);
      // The response identifies this device by its mobile address, with entity type 1.
      lGetResponse.EntityId.setNumericValue(getCommManager().getMobileAddress());
      lGetResponse.EntityType.setNumericValue(1);
      for (int i = 0; i < pParamIds.length; i++)
      {
        AapFieldRecPropertyValue lValue = new AapFieldRecPropertyValue();
        lValue.PropertyId.setNumericValue(pParamIds[i]);
        if (bSuccess)
        {
          // On success each value is read from the comm manager, and the over-255 length check
          // sets the long-size flag as in the request builder.
          String lPropValue = getCommManager().getPropertyValue(pParamIds[i], 1);
          lValue.Flags1.longSizeFlag.set(lPropValue.length() > 255L);
          lValue.PropertyValue.setStringValue(lPropValue);
        }
        else
        {
          lValue.PropErrorCode.setNumericValue(pParamErrorCodes[i]);
        }
        lGetResponse.PropValueList.add(lValue);
      }
      lAdmMsg = AdmMessageMapper.buildPropertyGetResponseMessage(lGetResponse);
      lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
      saveAdmMessage(lAdmMsg);
      break;
    default: 
      CommLog.logFormat(4L, "sendParameterResponse ERROR! Invalid parameter operation type: %d", new Object[] { Integer.valueOf(pMessageTypeNum) });
    }
  }
  
  /**
   * The check-updates request carries this device's address and the given version, with both flags
   * cleared.
   */
  public void sendCheckUpdatesRequest(Date pVersion)
  {
    AapPduPeerObjectCheckUpdatesRequest lRequest = new AapPduPeerObjectCheckUpdatesRequest();
    lRequest.Flags1.flag0.set(false);
    lRequest.Flags1.typeFlag.set(false);
    lRequest.Address.setNumericAddr(getCommManager().getMobileAddress());
    lRequest.Version.setValue(pVersion);
    BusAdmMessage lAdmMsg = PduDecoders.buildCheckUpdatesRequestMessage(lRequest);
    lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
    saveAdmMessage(lAdmMsg);
    
    // The updater is told only after the request has been queued.
    PeerObjectUpdater.getInstance(super.getCommManager()).onCheckUpdatesSent();
  }
  
  /**
   * Builds a get request that identifies the object by its numeric id, with context 0 and type 1.
   */
  public void sendPeerObjectGetRequest(Long pObjectNumericId)
  {
    AapPduPeerObjectGetRequest lRequest = new AapPduPeerObjectGetRequest();
    lRequest.Flags1.versionFlag.set(false);
    lRequest.Flags1.flag1.set(false);
    lRequest.Identification.Flags1.typeBit.set(true);
    lRequest.Identification.Number.setValue(pObjectNumericId);
    lRequest.Identification.Context.setNumericValue(0);
    // Always true here, since typeBit was set just above; the second check is always false, so no
    // version is sent.
    if (lRequest.Identification.Flags1.typeBit.isSet()) {
      lRequest.Identification.Type.setNumericValue(1);
    }
    if (lRequest.Flags1.versionFlag.isSet()) {
      lRequest.Version.setValue(new Date());
    }
    BusAdmMessage lAdmMsg = PduDecoders.buildPeerObjectGetRequestMessage(lRequest);
    lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
    saveAdmMessage(lAdmMsg);
  }
  
  /**
   * Echoes the request id and object number from the incoming set request, reports general status
   * 0 and includes the peer object's version.
   */
  public void sendPeerObjectSetResponse(AapPduPeerObjectSetRequest pRequest, BusPeerObject pPeerObject)
  {
    AapPduPeerObjectSetResponse lResponse = new AapPduPeerObjectSetResponse();
    lResponse.Response.RequestId.setValue(pRequest.RequestId.getValue());
    lResponse.ObjectId.setValue(pRequest.Identification.Number.getValue());
    lResponse.Status.GeneralStatus.setNumericValue(0);
    lResponse.Version.setValue(pPeerObject.getVersion());
    
    BusAdmMessage lAdmMsg = PduDecoders.buildPeerObjectSetResponseMessage(lResponse);
    lAdmMsg.setNumMsgPriority(Integer.valueOf(1));
    saveAdmMessage(lAdmMsg);
  }

  /**
   * Delegates to sendParameterRequest, so only types 7 and 5 queue a message.
   */
  public void sendParams(int[] pParamIds, String[] pParamValues, int pMessageTypeNum)
  {
    sendParameterRequest(pParamIds, pParamValues, pMessageTypeNum);
  }
  
  /**
   * Always returns true, since saveAdmMessage does.
   */
  public boolean send(BusAdmMessage pMsg)
  {
    return saveAdmMessage(pMsg);
  }
  
  /**
   * Delegates to deleteMessagesByForm, so errors are logged rather than thrown.
   */
  public void removeFormVersions(BusForm pForm)
  {
    deleteMessagesByForm(pForm);
  }
  
  /**
   * Returns the combined list from getTransmittingMessages, read without the lock.
   */
  public List loadPendingSends()
  {
    return getTransmittingMessages();
  }
  
  /**
   * Passes every argument through to updateMessage, which applies the same status-6 rule and the
   * same null handling.
   */
  public void updateMessageStatus(BusMessage pMsg, Integer pNumMsgStatus, Integer pOutOfBandStatus, Long pOutOfBandSessionId, String pOutOfBandFilename, Date pSendReceivedTime, Date pDeliveryTime, Integer pTransmissionChannel, Integer pTransmittedChannel, Integer pExtDevMessageId, Long pOsMsgId, Long pOsMessageGmn)
  {
    updateMessage(pMsg, pNumMsgStatus, pOutOfBandStatus, pOutOfBandSessionId, pOutOfBandFilename, pSendReceivedTime, pDeliveryTime, pTransmissionChannel, pTransmittedChannel, pExtDevMessageId, pOsMsgId, pOsMessageGmn);
  }
  
  /**
   * Passes every argument through to updateAdmMessage unchanged.
   */
  public void updateAdmMessageStatus(BusAdmMessage pMsg, Integer pNumMsgStatus, Integer pTransmittedChannel, Integer pExtDevMessageId, Long pOsMsgId, Long pOsMessageGmn)
  {
    updateAdmMessage(pMsg, pNumMsgStatus, pTransmittedChannel, pExtDevMessageId, pOsMsgId, pOsMessageGmn);
  }
}
