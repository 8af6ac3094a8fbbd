package unnamed;

public final class TypeIdItemSection extends IndexedItem {
   public TypeIdItemSection(TypeConstant file) {
      super(file);
   }

   @Override
   public void writeTo(Settings3 out) {
      // Writing only interns the type's descriptor so it has a string index before annotate looks
      // it up.
      out.getStringIds().intern(this.getDefiningType().getDescriptor());
   }

   @Override
   public void annotate(Settings3 out, AnnotatedWriter annotator) {
      StringConstant type = this.getDefiningType().getDescriptor();
      // Assumes writeTo already interned this descriptor during the earlier pass.
      int description = out.getStringIds().indexOf(type);
      if (annotator.isAnnotating()) {
         annotator.annotate(0, this.indexString() + ' ' + type.toHuman());
         annotator.annotate(4, "  descriptor_idx: " + HexFormatter.toHex32(description));
      }

      // Each item is one 4-byte string index, which matches getAlignment returning 4.
      annotator.writeInt(description);
   }

   @Override
   public ItemType getItemType() {
      return ItemType.TYPE_TYPE_ID_ITEM;
   }

   @Override
   public int getAlignment() {
      return 4;
   }
}
