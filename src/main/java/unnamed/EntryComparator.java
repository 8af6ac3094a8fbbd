package unnamed;

import java.util.Comparator;

/**
 * Orders declarations by descending priority, then by name; two enum entries compare equal, which
 * keeps their own order in a stable sort.
 */
public class EntryComparator
implements Comparator {
  //#region Variable Block
  public static final EntryComparator INSTANCE = new EntryComparator();
  //#endregion
  //#region Public Methods
  public static Integer compareEntries
  (Declaration entry1, Declaration entry2) {
    // Entry2 minus entry1 puts the higher priority first; the values run from 0 to 8, so the
    // difference can't overflow.
    int priorityDiff = priorityOf(entry2) - priorityOf(entry1);
    if (priorityDiff != 0) return priorityDiff;
    if (DeclarationChecks.isEnumEntry(entry1) && DeclarationChecks.isEnumEntry(entry2)) return 0;
    int nameDiff = entry1.getName().compareWith(entry2.getName());
    if (nameDiff != 0) return nameDiff;
    // Null means no order was found; compareItems turns it into 0.
    return null;
  }//end compareEntries
  
  public static int priorityOf(Declaration entry) {
    int priority;
    if (DeclarationChecks.isEnumEntry(entry)) {
      priority = 8;
    } else if (entry instanceof ConstructorDeclaration) {
      priority = 7;
    } else if (entry instanceof PropertyDeclaration) {
      // Members without a receiver rank above extension members of the same kind.
      if (((PropertyDeclaration) entry).getReceiverParameter() == null) {
        priority = 6;
      } else {
        priority = 5;
      }//end if/else
    } else if (entry instanceof FunctionDeclaration) {
      if (((FunctionDeclaration) entry).getReceiverParameter() == null) {
        priority = 4;
      } else {
        priority = 3;
      }//end if/else
    } else if (entry instanceof ClassDeclaration) {
      priority = 2;
    } else if (entry instanceof TypeAliasDeclaration) {
      priority = 1;
    } else {
      priority = 0;
    }//end if/else
    return priority;
  }//end priorityOf
  
  public int compareItems(Declaration entry1, Declaration entry2) {
    Integer comparation = compareEntries(entry1, entry2);
    if (comparation == null) return 0;
    return comparation;
  }//end compareItems
  //#endregion
  //#region Interface Comparator
  @Override
  public int compare(Object obj1, Object obj2) {
    return compareItems((Declaration) obj1, (Declaration) obj2);
  }//end compare
  //#endregion
}//end class EntryComparator
