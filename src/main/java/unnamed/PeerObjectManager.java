/*
 * Keeps peer objects in a database table, each found by its number, and tells the comm manager
 * when one changes. upsert looks the number up and either adds a copy of the input or merges the
 * input's non-null fields into the stored row, then sends status 25. deletePeerObject removes a
 * found row and sends status 32. Listing holds this class's own lock, while find and delete hold
 * the inherited dbLock; upsert takes neither lock. Database write failures are logged and not
 * rethrown.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;
import br.com.dormevex.jdbaccesslib.dbobjects.DbPeerObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PeerObjectManager extends BaseObjectManager {

    /**
     * The same table instance that is handed to the base class, kept here for direct iteration.
     */
    public final PeerObjectTable peerObjects;
    /**
     * Used only by getAllPeerObjects and separate from the inherited dbLock, so a listing does not
     * block finds or deletes.
     */
    public final ReentrantLock lock;    

    public PeerObjectManager(CommManager pManager) {
        super(DaoFactory.getPeerObjectTable(), pManager);
        this.peerObjects = DaoFactory.getPeerObjectTable();
        this.lock = new ReentrantLock();
    }
    
    /**
     * Returns null when a new row was added, or otherwise a copy of the row as it was before the
     * merge. An input field that is null keeps the stored value; for example, an update with a
     * null status leaves the old status in place.
     */
    public BusPeerObject upsert(BusPeerObject pPeerObject) {
        
        BusPeerObject old = null;
        // A blank object with only the number set serves as the lookup key.
        DbPeerObject filter = new BusPeerObject();
        filter.setNumber(pPeerObject.getNumber());
        BusPeerObject peerObject = (BusPeerObject)dao.find(filter);
        if(peerObject == null) {
            // A fresh object is stored instead of the caller's instance, so the caller can keep
            // changing its own object without touching the stored one.
            peerObject = new BusPeerObject();
            peerObject.setNumber(pPeerObject.getNumber());
            peerObject.setMessageId(pPeerObject.getMessageId());
            peerObject.setType(pPeerObject.getType());
            peerObject.setStatus(pPeerObject.getStatus());
            peerObject.setStatusType(pPeerObject.getStatusType());
            peerObject.setContext(pPeerObject.getContext());
            peerObject.setDelete(pPeerObject.isDelete());
            peerObject.setVersion(pPeerObject.getVersion());
            peerObject.setBody(pPeerObject.getBody());
            
            try {
                dao.add(peerObject);
                CommLog.logFormatted(1L, "Peer Object number %d added!", peerObject.getNumber()); 
            } catch (DbWriteException ex) {
                CommLog.logErrorFormatted(2L, ex, "ERROR %s: Can't add Number: %d, Type: %d!", this.getClass().getSimpleName(), peerObject.getNumber(), peerObject.getType()); 
            }            
        } else {
            // The snapshot is taken before any field is overwritten, so it holds the values from
            // before this update.
            old = new BusPeerObject(peerObject);
            if(pPeerObject.getMessageId() != null) {
                peerObject.setMessageId(pPeerObject.getMessageId());
            }
            if(pPeerObject.getType() != null) {
                peerObject.setType(pPeerObject.getType());
            }
            if(pPeerObject.getStatus() != null) {
                peerObject.setStatus(pPeerObject.getStatus());
            }
            if(pPeerObject.getStatusType() != null) {
                peerObject.setStatusType(pPeerObject.getStatusType());
            }
            if(pPeerObject.getContext() != null) {
                peerObject.setContext(pPeerObject.getContext());
            }
            // The delete flag is always copied, so an input with false clears a stored true.
            peerObject.setDelete(pPeerObject.isDelete());
            if(pPeerObject.getVersion() != null) {
                peerObject.setVersion(pPeerObject.getVersion());
            }
            if(pPeerObject.getBody() != null) {
                peerObject.setBody(pPeerObject.getBody());
            }            

            try {
                dao.update(peerObject);
                CommLog.logFormatted(1L, "Peer object Number %dupdated!", peerObject.getNumber()); 
            } catch (DbWriteException ex) {
                CommLog.logErrorFormatted(2L, ex, "ERROR %s: Can't update Peer Object! Number: %d", this.getClass().getSimpleName(), peerObject.getNumber()); 
            }            
        }
        
        // Sent after both the add path and the update path, including when the write failed and
        // was only logged.
        getCommManager().sendStatusOne(25, peerObject.getNumber());
        
        return old;
    }
    
    /**
     * Copies the table into a new list while holding the lock, so callers iterate a snapshot that
     * later table changes do not touch.
     */
    public List getAllPeerObjects() {
        List result = new ArrayList<>();
        this.lock.lock();
        try {
            for (Iterator iterator = this.peerObjects.iterator(); iterator.hasNext();
            ){
              BusPeerObject mdp = (BusPeerObject)iterator.next();
              result.add(mdp);
            }
        } finally {
            this.lock.unlock();
        }
      
        return result;
    }
    
    /**
     * Returns null when no row has the number, and logs that case at level 4.
     */
    public BusPeerObject findPeerObject(Long pNumber) {
        BusPeerObject result = null;
        DbPeerObject peerObject = new BusPeerObject();
        peerObject.setNumber(pNumber);
        this.dbLock.lock();
        try
        {
            result = (BusPeerObject)dao.find(peerObject);
            if(result == null) {
               CommLog.logFormatted(4L, "ERROR: Can't find Peer Object by Number: %d", pNumber);
            }
        } finally {
            this.dbLock.unlock();
        }
      
        return result;
    }    
    
    public void deletePeerObject(BusPeerObject pPeerObject) {

        this.dbLock.lock();
        try {
            long number = pPeerObject.getNumber();
            // The caller's object is the lookup filter, and the row that was found is the one
            // removed.
            DbPeerObject peerObject = (BusPeerObject)dao.find(pPeerObject);
            if (peerObject != null) {
                try {
                    dao.remove(peerObject);
                    CommLog.logFormatted(1L, "Peer object number %d removed!", peerObject.getNumber()); 
                } catch (DbWriteException ex) {
                    CommLog.logErrorFormatted(2L, ex, "ERROR %s: Can't remove Peer Object: %d!", this.getClass().getSimpleName(), peerObject.getNumber()); 
                }
                
                // The status is sent only when a row was found, even if the removal then failed
                // and was logged.
                getCommManager().sendStatusOne(32, peerObject.getNumber());
                
            } else {
                CommLog.logFormatted(1L, "Peer object %d not found to remove!", number); 
            }            
        } finally {
            this.dbLock.unlock();
        }
    }
}
