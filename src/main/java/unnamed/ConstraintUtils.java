package unnamed;

public abstract class ConstraintUtils {
  
  public static boolean[] flags = new boolean[3];
  
  public static final boolean hasFlag(int pFlags, int pFlag) {
    return (pFlags & pFlag) == pFlag;
  }

  public static void applyMatchParentConstraints(WidgetContainer pParentComp, EquationSystem pSystem,
      LayoutWidget pComp) {
    
    pComp.horizontalState = -1;
    pComp.verticalState = -1;
    
    if ((pParentComp.dimensionBehaviours[0] != LayoutWidget.SizeBehaviour.WRAP_CONTENT) && (pComp.dimensionBehaviours[0] == LayoutWidget.SizeBehaviour.MATCH_PARENT)) {
      int left = pComp.leftAnchor.margin;
      int right = pParentComp.getWidth() - pComp.rightAnchor.margin;

      pComp.leftAnchor.variable = pSystem.createObjectVariable(pComp.leftAnchor);
      pComp.rightAnchor.variable = pSystem.createObjectVariable(pComp.rightAnchor);
      pSystem.addEquality(pComp.leftAnchor.variable, left);
      pSystem.addEquality(pComp.rightAnchor.variable, right);
      pComp.horizontalState = 2;
      pComp.setHorizontalBounds(left, right);
    }
    
    if ((pParentComp.dimensionBehaviours[1] != LayoutWidget.SizeBehaviour.WRAP_CONTENT) && (pComp.dimensionBehaviours[1] == LayoutWidget.SizeBehaviour.MATCH_PARENT)) {
      int top = pComp.topAnchor.margin;
      int bottom = pParentComp.getHeight() - pComp.bottomAnchor.margin;

      pComp.topAnchor.variable = pSystem.createObjectVariable(pComp.topAnchor);
      pComp.bottomAnchor.variable = pSystem.createObjectVariable(pComp.bottomAnchor);
      pSystem.addEquality(pComp.topAnchor.variable, top);
      pSystem.addEquality(pComp.bottomAnchor.variable, bottom);
      if ((pComp.baselineDistance > 0) || (pComp.getVisibility() == 8)) {
        pComp.baselineAnchor.variable = pSystem.createObjectVariable(pComp.baselineAnchor);
        pSystem.addEquality(pComp.baselineAnchor.variable, top + pComp.baselineDistance);
      }
      pComp.verticalState = 2;
      pComp.setVerticalBounds(top, bottom);
    }
  }
}
