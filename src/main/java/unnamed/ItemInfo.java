package unnamed;

public final class ItemInfo {

   public String title = "";
   public String nickname = "";
   public boolean enabled = false;
   public String gameId = "";
   public String description = "";
   public String level = "0";


   public ItemInfo(String playerId, String nickname, String gameId, String gameName, String score, String friendFlag) {
      this.title = playerId;
      this.nickname = nickname;
      this.gameId = gameId;
      this.description = gameName;
      this.level = score;
      // Only the exact string "0" disables the item; any other value enables it. friendFlag must
      // be non-null.
      if(friendFlag.equals("0")) {
         this.enabled = false;
      } else {
         this.enabled = true;
      }

   }
}
