package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusCommUnitGroup;
import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.atmobcomm.businessobjects.BusFormGroup;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationRequest;
import br.com.dormevex.jatprotocols.aap.AapPduFormVersionRequest;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of forms plus their form groups and comm unit groups; each of the three stores has its
 * own lock, forms using the inherited storeLock.
 */
public class FormRegistry extends DbRegistry {
  //#region Variable Block
  public FormGroupDao formGroupStore = DaoFactory.getFormGroupDao();
  public final ReentrantLock formGroupLock = new ReentrantLock();
  public CommUnitGroupDao commUnitGroupStore = DaoFactory.getCommUnitGroupDao();
  public final ReentrantLock commUnitGroupLock = new ReentrantLock();
  //#endregion
  //#region Constructors
  public FormRegistry(CommManager manager) {
    super(DaoFactory.getFormDao(), manager);
  }//end constructor
  //#endregion
  //#region Public Methods
  public void addCommUnitGroup(BusCommUnitGroup newCommUnitGroup) {
    // The lock spans the find and the add, so two callers can't both miss and insert the same
    // group.
    commUnitGroupLock.lock();
    try {
      //Search the local database 
      if (commUnitGroupStore.find(newCommUnitGroup) == null) {
        commUnitGroupStore.add(newCommUnitGroup);
      }
    } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't add CommUnitGroup: %d!",
                                   getClass().getSimpleName(), newCommUnitGroup.getCommUnitGroup());
    } finally {
      commUnitGroupLock.unlock();
    } //end try/catch/finally
  }//end addCommUnitGroup
  
  /**
   * Makes the local comm unit groups match the given list: removes groups missing from it, then
   * adds any not yet stored.
   */
  public void syncCommUnitGroups(List<BusCommUnitGroup> syncCommUnitGroups) {
    List<BusCommUnitGroup> obsoletedCommUnitGroups = new ArrayList<>();
    // Held across the whole sync; the nested add/remove calls take the same ReentrantLock again,
    // which is allowed because it is reentrant.
    commUnitGroupLock.lock();
    try {
      // Obsolete groups are collected first and removed after the loop, so the store is never
      // modified while its iterator is open.
      Iterator iterator = commUnitGroupStore.iterator();
      while (iterator.hasNext()) {
        BusCommUnitGroup cdcup = (BusCommUnitGroup) iterator.next();
        boolean bFound = false;
        for (BusCommUnitGroup scug: syncCommUnitGroups) {
          // Matching is by group code only; an empty sync list marks every stored group as
          // obsolete.
          if (cdcup.getCommUnitGroup().compareTo(scug.getCommUnitGroup()) == 0) {
            bFound = true;
            break;
          }//end if
        }//end for
        //Keep track of every CommUnitGroup we don't have in
        //our synced CommUnitGroups list
        if (!bFound) {
          obsoletedCommUnitGroups.add(cdcup);
        }//end if
      }//end while
      //Remove all the obsoleted CommUnitGroups
      for (BusCommUnitGroup cdcup: obsoletedCommUnitGroups) {
        removeCommUnitGroup(cdcup);
      }//end for
      //Add all the synced CommUnitGroups
      for (BusCommUnitGroup scug: syncCommUnitGroups) {
        //addCommUnitGroup() already has a duplication verification
        addCommUnitGroup(scug);
      }//end for
    } finally {
      commUnitGroupLock.unlock();
    } //end try/finally
  }//end syncCommUnitGroups
  
  /**
   * Adds the form group only when find returns null for it, so a repeated add leaves the store
   * unchanged.
   */
  public void addFormGroup(BusFormGroup newFormGroup) {
    formGroupLock.lock();
    try {
      //Search the local database 
      if (formGroupStore.find(newFormGroup) == null) {
        formGroupStore.add(newFormGroup);
      }
    } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't add FormGroup: %d!",
                                   getClass().getSimpleName(), newFormGroup.getFormGroup());
    } finally {
      formGroupLock.unlock();
    } //end try/catch/finally
  }//end addFormGroup
  
  /**
   * Same remove-then-add sync as syncCommUnitGroups, applied to form groups.
   */
  public void syncFormGroups(List<BusFormGroup> syncFormGroups) {
    List<BusFormGroup> obsoletedFormGroups = new ArrayList<>();
    formGroupLock.lock();
    try {
      Iterator iterator = formGroupStore.iterator();
      while (iterator.hasNext()) {
        BusFormGroup cdfg = (BusFormGroup) iterator.next();
        boolean bFound = false;
        for (BusFormGroup sfg: syncFormGroups) {
          if (cdfg.getFormGroup().compareTo(sfg.getFormGroup()) == 0) {
            bFound = true;
            break;
          }//end if
        }//end for
        //Keep track of every FormGroup we don't have in
        //our synced FormGroups list
        if (!bFound) {
          obsoletedFormGroups.add(cdfg);
        }//end if
      }//end while
      //Remove all the obsoleted FormGroups
      for (BusFormGroup cdfg: obsoletedFormGroups) {
        // removeFormGroup also deletes every form of the group, so dropping a group here removes
        // its forms too.
        removeFormGroup(cdfg);
      }//end for
      //Add all the synced FormGroups
      for (BusFormGroup sfg: syncFormGroups) {
        //addFormGroup() already has a duplication verification
        addFormGroup(sfg);
      }//end for
    } finally {
      formGroupLock.unlock();
    } //end try/finally
  }//end syncFormGroups
  
  /**
   * Adds the form when its code is new, otherwise merges in the non-null fields; returns the
   * previous state, or null when the form was added.
   */
  public BusForm saveForm(BusForm srcForm) {
    BusForm updatedForm = null;
    BusForm vForm       = new BusForm();
    vForm.setCode(srcForm.getCode());
    // The lookup key is a blank form carrying only the code; storeLock spans the find and the
    // add/update, so two callers can't both miss and add the same form.
    BusForm currentForm = null;
    storeLock.lock();
    try {
    currentForm = (BusForm) store.find(vForm);
    if (currentForm == null) {
      //Start with the current incoming CodeForm
      currentForm =  new BusForm();
      currentForm.setCode(srcForm.getCode());
      //Updates all the current information from current received Form
      currentForm.setDefinition(srcForm.getDefinition());
      currentForm.setFormReply(srcForm.getFormReply());
      currentForm.setNumber(srcForm.getNumber());
      currentForm.setType(srcForm.getType());
      currentForm.setVersion(srcForm.getVersion());
      currentForm.setCodeFormGroup(srcForm.getCodeFormGroup());
      //And just add this very specific local information
      currentForm.setCreatedTime(Clock.now());
      // A new form never stores a null definition; it falls back to an empty string.
      if (currentForm.getDefinition() == null) {
        currentForm.setDefinition("");
      }//end if
      //No previous version exists for a newly added form
      updatedForm = null;
      try {
        store.add(currentForm);
        AppLog.logFormatted(1L, "Form code %d added!",
                                     currentForm.getCode());
      } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't add Form! "
                                   + "Code: %d, Num: %d, Type: %d!",
                                   getClass().getSimpleName(), currentForm.getCode(),
                                                               currentForm.getNumber(),
                                                               currentForm.getType());
      } //end try/catch
    } else {
      //Keep a copy of the form as it was before the update
      updatedForm = new BusForm(currentForm);
      //Overwrite only the information we've received
      if (srcForm.getDefinition() != null) {
        currentForm.setDefinition(srcForm.getDefinition()); 
      }//end if
      if (srcForm.getFormReply() != null) {
        currentForm.setFormReply(srcForm.getFormReply());
      }//end if
      // Null fields in srcForm mean "not received" and keep the stored value; the form group code
      // is never changed on update.
      if (srcForm.getNumber() != null) {
        currentForm.setNumber(srcForm.getNumber());
      }//end if
      if (srcForm.getType() != null) {
        currentForm.setType(srcForm.getType());
      }//end if
      if (srcForm.getVersion() != null) {
        currentForm.setVersion(srcForm.getVersion());
      }//end if
      //currentForm still has the CreatedTime from the local information,
      //we won't change that
      try {
        store.update(currentForm);
        AppLog.logFormatted(1L, "Form Code %d updated!",
                                     currentForm.getCode());
      } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't update Form! "
                                   + "Code: %d, Num: %d, Type: %d!",
                                   getClass().getSimpleName(), 
                                   currentForm.getCode(),
                                   currentForm.getNumber(),
                                   currentForm.getType());
      } //end try/catch
    }//end if/else
    } finally {
      storeLock.unlock();
    } //end try/finally
    
    //Notify that the form was added or updated
    getApplication().notifyEvent(3, currentForm.getCode());
    
    //null when the form was added, otherwise its previous version
    return updatedForm;
  }//end saveForm
  
  /**
   * Returns a snapshot taken under the lock, so later changes to the store don't show up in the
   * list.
   */
  public List getFormGroups() {
    List formGroups = new ArrayList();
    formGroupLock.lock();
    try {
      Iterator iterator = formGroupStore.iterator();
      while (iterator.hasNext()) {
        formGroups.add((BusFormGroup) iterator.next());
      }//end while
    } finally {
      formGroupLock.unlock();
    } //end try/finally
    return formGroups;
  }//end getFormGroups
  
  //A groupCode of 0 returns the forms of every group
  public List getFormsByGroup(long groupCode) {
    List localForms = new ArrayList();
    storeLock.lock();
    try {
      Iterator iterator = store.iterator();
      while (iterator.hasNext()) {
        BusForm cdf = (BusForm) iterator.next();
        if ((groupCode == 0) || (cdf.getCodeFormGroup().longValue() == groupCode)) {
          localForms.add(cdf);
        }//end if
      }//end while
    } finally {
      storeLock.unlock();
    } //end try/finally
    return localForms;
  }//end getFormsByGroup
  
  /**
   * Returns null when the code isn't stored; that case is only logged.
   */
  public BusForm getForm(long codeForm) {
    BusForm vForm = new BusForm();
    vForm.setCode(codeForm);
    storeLock.lock();
    try {
      vForm = (BusForm) store.find(vForm);
      if (vForm == null) {
        AppLog.logFormatted(4L, "ERROR: Can't find form by Code: %d", codeForm);
      }//end if
    } finally {
      storeLock.unlock();
    } //end try/finally
    return vForm;
  }//end getForm

  public List findFormsByNumber(BusForm vForm) {
    List localForms = null;
    storeLock.lock();
    try {
      // Matches by number using FormComparators.ByNumber; an empty result is logged and returned
      // as an empty list.
      localForms = store.findAll(vForm, new FormComparators.ByNumber());
      if (localForms.size() == 0) {
        AppLog.logFormatted(4L, "ERROR: Can't find form by Num: %d, type: %d, group: %d!",
                                      vForm.getNumber(), vForm.getType(), vForm.getCodeFormGroup());
      }//end if
    } finally {
      storeLock.unlock();
    } //end try/finally
    return localForms;
  }//end findFormsByNumber
  
  public BusFormGroup getFormGroup(long codeFormGroup) {
    BusFormGroup dcfg = new BusFormGroup();
    BusFormGroup cfgr = null;
    dcfg.setFormGroup(codeFormGroup);
    formGroupLock.lock();
    try {
      cfgr = (BusFormGroup) formGroupStore.find(dcfg);
    } finally {
      formGroupLock.unlock();
    } //end try/finally
    return cfgr;
  }//end getFormGroup
  
  public void removeCommUnitGroup(BusCommUnitGroup oldCommUnitGroup) {
    commUnitGroupLock.lock();
    try {
      commUnitGroupStore.remove(oldCommUnitGroup);
    } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't remove CommUnitGroup: %d!",
                                   getClass().getSimpleName(), oldCommUnitGroup.getCommUnitGroup());
    } finally {
      commUnitGroupLock.unlock();
    } //end try/catch/finally
  }//end removeCommUnitGroup
  
  /**
   * Form versions are removed before the form itself, and the removal event is sent even if the
   * store delete fails.
   */
  public void removeForm(BusForm vForm) {
    storeLock.lock();
    try {
      long codeForm = vForm.getCode();
      BusForm cdf = (BusForm) store.find(vForm);
      if (cdf != null) {
        //removing actual form versions 
        getApplication().getCommModule().removeFormVersions(cdf);
        try {
          store.remove(cdf);
          AppLog.logFormatted(1L, "Form code %d removed!", cdf.getCode());
        } catch (DbWriteException excp) {
          AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                     + "Can't remove Form: %d!",
                                     getClass().getSimpleName(), cdf.getCode());
        } //end try/catch
        
        //Notify that the form was removed
        getApplication().notifyEvent(4, cdf.getCode());
        
      } else {
        AppLog.logFormatted(1L, "Form %d not found to remove!", codeForm);
      }//end if/else
    } finally {
      storeLock.unlock();
    } //end try/finally
  }//end removeForm
  
  /**
   * Forms are deleted first under storeLock and the group after under formGroupLock, so the two
   * locks are never held together.
   */
  public void removeFormGroup(BusFormGroup cdfg) {
    List<BusForm> formVersions = new ArrayList<>();
    //Let's remove all its Forms
    storeLock.lock();
    try {
      Iterator iterator = store.iterator();
      while (iterator.hasNext()) {
        BusForm df = (BusForm) iterator.next();
        if (df.getCodeFormGroup().compareTo(cdfg.getFormGroup()) == 0) {
          formVersions.add(df);
        }//end if
      }//end while
      //We can call this within this first block
      for (BusForm df: formVersions) {
        removeForm(df);
      }//end for
    } finally {
      storeLock.unlock();
    } //end try/finally
    //And then we remove the FormGroup itself
    formGroupLock.lock();
    try {
      formGroupStore.remove(cdfg);
    } catch (DbWriteException excp) {
        AppLog.logErrorFormatted(2L, excp, "ERROR %s: "
                                   + "Can't remove FormGroup: %d!",
                                   getClass().getSimpleName(), cdfg.getFormGroup());
    } finally {
      formGroupLock.unlock();
    } //end try/catch/finally
  }//end removeFormGroup
  
  /**
   * entityId, not the code of the form, is sent as the form id.
   */
  public void sendFormOperationRequest(long entityId, BusForm form) {
    AapPduFormOperationRequest formOperation = new AapPduFormOperationRequest();
    //Initializing the pdu FormOperationRequest based on the parameters given
    formOperation.FormGroupId.setObjectValue(form.getCodeFormGroup());
    formOperation.FormId.setValue(entityId);
    formOperation.FormNumber.setObjectValue(form.getNumber());
    formOperation.FormOperationId.setValue(8);
    formOperation.FormReplyNumber.setObjectValue(form.getFormReply());
    formOperation.FormType.setValue(form.getType());
    //Creating a new AapAdmMessage to store all the pdu information
    BusAdmMessage admMessage = AdmMessageMapper.buildFormOperationRequestMessage(formOperation);
    admMessage.setNumMsgPriority(1);
    //Calling the CommModule to send the form operation request
    getApplication().getCommModule().send(admMessage);
  }//end sendFormOperationRequest
  
  public void sendFormVersionRequest(long formGroupId, long entityId) {
    AapPduFormVersionRequest formVersionRequest = new AapPduFormVersionRequest();
    // Query type 3 is used when both ids are positive and 1 for a group alone; without a positive
    // group it stays 0 and entityId is forced to 0.
    int queryType = 0;
    if (formGroupId > 0) {
      if (entityId > 0) {
        queryType = 3;
      } else {
        queryType = 1;
      }//end if/else
    } else {
      entityId = 0L;
    }//end if/else
    //Initializing the pdu FormVersionRequest based on the parameters given
    formVersionRequest.QueryType.setValue(queryType);
    formVersionRequest.FormGroupId.setValue(formGroupId);
    formVersionRequest.FormId.setValue(entityId);
    //Creating a new AapAdmMessage to store all the pdu information
    BusAdmMessage admMessage = AdmMessageMapper.buildFormVersionRequestMessage(formVersionRequest);
    admMessage.setNumMsgPriority(1);
    //Calling the CommModule to send the form version request
    getApplication().getCommModule().send(admMessage);
  }//end sendFormVersionRequest
  
  public void sendGroupMemberOperation(boolean syncAll) {
    AapPduGroupMemberOperRequest groupMemberOperation = new AapPduGroupMemberOperRequest();
    //Initializing the pdu GroupMemberOperRequest
    groupMemberOperation.EntityId1.setValue(getApplication().getCommUnitId());
    groupMemberOperation.EntityType1.setValue(1);
    // syncAll only changes the second entity type sent, 8 rather than 1.
    if (syncAll) {
      groupMemberOperation.EntityType2.setValue(8);
    } else {
      groupMemberOperation.EntityType2.setValue(1);
    }//end if/else
    groupMemberOperation.OperationId.setValue(8);
    //Creating a new AapAdmMessage to send this information
    BusAdmMessage admMessage = AdmMessageMapper.buildGroupMemberOperRequestMessage(groupMemberOperation);
    admMessage.setNumMsgPriority(1);
    //Calling the CommModule to send the GroupMemberOperation
    getApplication().getCommModule().send(admMessage);
  }//end sendGroupMemberOperation
  
  //#endregion
} //end class FormRegistry
