package unnamed;

public final class ItemInfo {

   public String title = "";
   public String url = "";
   public boolean enabled = false;
   public String author = "";
   public String description = "";
   public String level = "0";


   public ItemInfo(String title, String url, String author, String description, String level, String enabledFlag) {
      this.title = title;
      this.url = url;
      this.author = author;
      this.description = description;
      this.level = level;
      // Only the exact string "0" disables the item; any other value enables it. enabledFlag must
      // be non-null.
      if(enabledFlag.equals("0")) {
         this.enabled = false;
      } else {
         this.enabled = true;
      }

   }
}
