package unnamed;

public final class ItemInfo {

   public String playerId = "";
   public String nickname = "";
   public boolean isFriend = false;
   public String gameId = "";
   public String gameName = "";
   public String score = "0";


   public ItemInfo(String playerId, String nickname, String gameId, String gameName, String score, String friendFlag) {
      this.playerId = playerId;
      this.nickname = nickname;
      this.gameId = gameId;
      this.gameName = gameName;
      this.score = score;
      // Only the exact string "0" leaves isFriend false; any other value sets it. friendFlag must
      // be non-null.
      if(friendFlag.equals("0")) {
         this.isFriend = false;
      } else {
         this.isFriend = true;
      }

   }
}
