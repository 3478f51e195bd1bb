/*
 * Draws and drives an in-game dialog box in one of four modes chosen by flags: paged speech
 * (speaking), a typewriter effect (typing), a centered message (showingMessage) and a list of
 * choices (choosing). Every constructor reads layout settings from /speak/speak.txt through
 * loadConfig; layoutText then loads the box, head and name images, resolves the speaker and splits
 * the text for the active mode, so the mode flags must be set before it runs. paint draws the
 * active mode and, while typing, reveals one more character per call; onKey pages text, moves the
 * choice cursor and advances GameState.script when a step ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {

   private String boxPath;
   /**
    * Box x, y, width and height from the boxpos entry; the width also bounds the text width.
    */
   private short[] boxPos;
   private Image[] boxImages;
   /**
    * Indexed by the resolved speaker number, so index 0 is never used for a head.
    */
   private String[] headPaths;
   private short[] headPos;
   private Image headImage;
   private String handPath;
   private short[] handPos;
   private AnimatedSprite2 handAnimation;
   private short[] wordPos;
   /**
    * Text pages: wrapped lines in speaking mode, fixed-length chunks in typing mode.
    */
   private String[] lines;
   /**
    * First visible line in speaking mode, current chunk in typing mode.
    */
   private byte lineIndex = 0;
   private byte speakerIndex = 0;
   private String[] names;
   /**
    * paint draws nameImages[1] whole and cuts one frame out of nameImages[0], so both must be
    * present whenever a name is drawn.
    */
   private Image[] nameImages;
   /**
    * Number of equal-height frames stacked in nameImages[0].
    */
   private int frameCount = 20;
   private boolean speaking = false;
   private boolean pendingFlag = false;
   private boolean typing = false;
   public boolean showingMessage = false;
   private boolean choosing = false;
   private String text;
   /**
    * Before layoutText, the speaker id from the caller; afterwards, for ids 0 and 1, the frame
    * index into the name strip.
    */
   private byte speakerId;
   private byte speakerStyle;
   /**
    * 0 puts the head and name at the left screen edge, any other value at the right.
    */
   private byte side;
   /**
    * Typing progress: characters of the current chunk shown so far and that chunk's length; paint
    * raises charPos until it reaches charCount.
    */
   private int charPos;
   private int charCount;
   /**
    * Lines per page in speaking mode, from the column entry.
    */
   private byte visibleLines;
   public String message;
   private short messageHeight;
   private String[] choices;
   private byte choiceIndex;


   public SpeechBubble() {
      loadConfig();
   }

   /**
    * Speaking mode without layout; images and lines stay unset until showSpeech runs layoutText.
    */
   public SpeechBubble(String text) {
      if(text != null) {
         this.text = text;
      }

      loadConfig();
      speaking = true;
      pendingFlag = false;
      typing = false;
   }

   /**
    * Typing mode with layout done at once, so text must be non-null here for the chunk split in
    * layoutText.
    */
   public SpeechBubble(String text, byte speakerStyle, byte speakerId, byte side) {
      if(text != null) {
         this.text = text;
      }

      loadConfig();
      this.speakerStyle = speakerStyle;
      this.speakerId = speakerId;
      this.side = side;
      speaking = false;
      pendingFlag = false;
      typing = true;
      charPos = 0;
      layoutText();
   }

   public final boolean isTyping() {
      return typing;
   }

   public final boolean isChoosing() {
      return choosing;
   }

   private void loadConfig() {
      String config = GameUtil.readResourceText("/speak/speak.txt");
      boxPath = GameUtil.getValue(config, "box");
      this.boxPos = GameUtil.parseShortArray(config, "boxpos", "end", "=");
      names = GameUtil.getLinesAfterPrefix(config, "name", "end", "=");
      headPaths = GameUtil.getLinesAfterPrefix(config, "headPath", "end", "=");
      headPos = GameUtil.parseShortArray(config, "headPos", "end", "=");
      GameUtil.getValue(config, "anipath");
      GameUtil.parseShortArray(config, "aniPos", "end", "=");
      handPath = GameUtil.getValue(config, "handPath");
      handPos = GameUtil.parseShortArray(config, "handPos", "end", "=");
      wordPos = GameUtil.parseShortArray(config, "wordPos", "end", "=");
      visibleLines = GameUtil.getByte(config, "column");
   }

   /**
    * Box images load only on the first call: boxPath is cleared afterwards, so later calls keep
    * the same boxImages.
    */
   private void layoutText() {
      if(boxPath != null && boxPath.length() != 0) {
         this.boxImages = GameUtil.loadImageSequence(boxPath);
      }

      boxPath = null;
      // speaker ids 0 and 1 are resolved relative to the current role, others come from the text table
      byte speaker;
      // With roleIndex 0, id 0 gives speaker 1 and speakerId 0, and id 1 gives speaker 2 and
      // speakerId 1. speakerId is overwritten with the resolved value, which selects the name
      // frame in paint.
      if(speakerId == 0) {
         speaker = (byte)(GameState.roleIndex + 1);
         speakerId = GameState.roleIndex;
      } else if(speakerId == 1) {
         // With roleIndex 1 this gives speaker 1 and speakerId 0, so ids 0 and 1 swap as the role
         // changes.
         speaker = (byte)(-GameState.roleIndex + 2);
         speakerId = (byte)(-GameState.roleIndex + 1);
      } else {
         // Other ids take the speaker number from column 4 of their textTable row, and speakerId
         // stays the row index.
         speaker = Byte.parseByte(GameState.textTable[speakerId][4]);
      }

      if(names != null) {
         // Every configured name path is loaded, one image per entry.
         nameImages = new Image[names.length];

         for(int i = 0; i < nameImages.length; ++i) {
            nameImages[i] = GameUtil.loadImageFile(names[i]);
            System.out.println("namePath = " + names[i]);
         }
      }

      if(speaking) {
         // A speaker of 0 or less loads no head; the lines and hand sprite are still built, with
         // the hand not shifted by a head width.
         if(speaker > 0) {
            headImage = GameUtil.loadImageFile(headPaths[speaker]);
            // Wrap width is the box width minus the width of three wide characters.
            lines = GameUtil.splitAndWrap(text, "\r\n", this.boxPos[2] - GameUtil.smallFont.stringWidth("字字字"));
            if(handPath != null && handPath.length() != 0) {
               // With side 1 the hand moves left by one head width.
               this.handAnimation = GameUtil.createSprite(true, handPath, "/speak/", (byte)0, 0, this.handPos[0] - this.side * this.headImage.getWidth(), this.handPos[1]);
            }
         } else {
            lines = GameUtil.splitAndWrap(text, "\r\n", this.boxPos[2] - GameUtil.smallFont.stringWidth("字字字"));
            if(handPath != null && handPath.length() != 0) {
               this.handAnimation = GameUtil.createSprite(true, handPath, "/speak/", (byte)0, 0, this.handPos[0], this.handPos[1]);
            }
         }
      } else if(typing) {
         if(speaker > 0) {
            this.headImage = GameUtil.loadImageFile(this.headPaths[speaker]);
         }

         // split the text into fixed-length pages for the typewriter effect
         int charsPerLine = this.boxPos[2] / GameUtil.smallFont.stringWidth("字") - 3 << 1;
         // charsPerLine is (box width / wide character width - 3) doubled, because << binds looser
         // than / and -; a 176px box with 12px characters gives (14 - 3) * 2 = 22. The count
         // rounds up, so 50 characters make 3 chunks of 22, 22 and 6.
         int lineCount = this.text.length() / charsPerLine;
         if(this.text.length() % charsPerLine != 0) {
            ++lineCount;
         }

         lines = new String[lineCount];

         int i;
         for(i = 0; i < lineCount; ++i) {
            if(i == lineCount - 1) {
               lines[i] = this.text.substring(charsPerLine * i, this.text.length());
            } else {
               lines[i] = this.text.substring(charsPerLine * i, charsPerLine * (i + 1));
            }
         }

         if(this.handPath != null && this.handPath.length() != 0) {
            this.handAnimation = GameUtil.createSprite(true, this.handPath, "/speak/", (byte)0, 0, this.handPos[0], this.handPos[1]);
         }

         for(i = 0; i < this.lines.length; ++i) {
            System.out.println("curSpeak = " + this.lines[i]);
         }

         System.out.println(this.lines.length);
         // Typing starts on chunk lineIndex with charCount set to its length.
         this.charCount = lines[this.lineIndex].length();
      } else {
         // Reached when neither speaking nor typing is set, as from showMessage, and loads
         // headPaths[1] only.
         this.headImage = GameUtil.loadImageFile(this.headPaths[1]);
      }

   }

   public final void animateHand() {
      if(this.speaking || this.typing) {
         if(this.handAnimation != null) {
            this.handAnimation.nextFrame();
         }
      }

   }

   /**
    * The box is drawn first in each mode so the head, name and text sit on top of it.
    */
   public final void paint(Graphics graphics) {
      graphics.setFont(TextLayout.smallFont);
      int i;
      // Modes are checked as speaking, typing, showingMessage, then choosing, so only the first
      // set flag is drawn.
      if(this.speaking) {
         if(this.boxImages != null) {
            GraphicsUtil.drawNinePatch(this.boxImages, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], graphics);
         }

         if(this.headImage != null) {
            if(this.side == 0) {
               // With the BOTTOM anchors the head and name plate sit on top of the box's upper edge,
               // at the screen's left or right edge depending on side.
               graphics.drawImage(this.headImage, 0, this.boxPos[1] + 2, Graphics.BOTTOM | Graphics.LEFT);
               GraphicsUtil.drawImageFullAligned(this.nameImages[1], this.headImage.getWidth(), this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, graphics, Graphics.BOTTOM | Graphics.LEFT);
               // nameImages[0] is a vertical strip of frameCount frames, and speakerId picks the
               // frame. A 400px strip gives 20px frames, and speakerId 3 reads from y = 60.
               GraphicsUtil.drawImageRegion(this.nameImages[0], this.headImage.getWidth() + 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.LEFT, graphics);
            } else {
               graphics.drawImage(this.headImage, GameState.screenWidth, this.boxPos[1] + 2, Graphics.BOTTOM | Graphics.RIGHT);
               GraphicsUtil.drawImageFullAligned(this.nameImages[1], GameState.screenWidth - this.headImage.getWidth(), this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_NONE, graphics, Graphics.BOTTOM | Graphics.RIGHT);
               GraphicsUtil.drawImageRegion(this.nameImages[0], GameState.screenWidth - this.headImage.getWidth() - 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.RIGHT, graphics);
            }
         } else if(this.side == 0) {
            GraphicsUtil.drawImageFullAligned(this.nameImages[1], 0, this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, graphics, Graphics.BOTTOM | Graphics.LEFT);
            GraphicsUtil.drawImageRegion(this.nameImages[0], 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.LEFT, graphics);
         } else {
            GraphicsUtil.drawImageFullAligned(this.nameImages[1], GameState.screenWidth, this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_NONE, graphics, Graphics.BOTTOM | Graphics.RIGHT);
            GraphicsUtil.drawImageRegion(this.nameImages[0], GameState.screenWidth - 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.RIGHT, graphics);
         }

         // Draws up to visibleLines lines from lineIndex on, each row stepped by the font height
         // minus 2.
         for(i = 0; i < this.visibleLines; ++i) {
            if(this.lineIndex + i < this.lines.length && this.lines[this.lineIndex] != null) {
               GraphicsUtil.drawOutlinedString(this.lines[this.lineIndex + i], this.wordPos[0], this.wordPos[1] + i * (GameUtil.smallFont.getHeight() - 2) + 2, 16777215, 0, 0, graphics);
            }
         }

         if(this.handAnimation != null) {
            this.handAnimation.paint(graphics);
         }
      } else if(this.typing) {
         if(this.boxImages != null) {
            GraphicsUtil.drawNinePatch(this.boxImages, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], graphics);
         }

         if(this.headImage != null) {
            if(this.side == 0) {
               graphics.drawImage(this.headImage, 0, this.boxPos[1] + 2, Graphics.BOTTOM | Graphics.LEFT);
               GraphicsUtil.drawImageFullAligned(this.nameImages[1], this.headImage.getWidth(), this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, graphics, Graphics.BOTTOM | Graphics.LEFT);
               GraphicsUtil.drawImageRegion(this.nameImages[0], this.headImage.getWidth() + 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.LEFT, graphics);
            } else {
               graphics.drawImage(this.headImage, GameState.screenWidth, this.boxPos[1] + 2, Graphics.BOTTOM | Graphics.RIGHT);
               GraphicsUtil.drawImageFullAligned(this.nameImages[1], GameState.screenWidth - this.headImage.getWidth(), this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_NONE, graphics, Graphics.BOTTOM | Graphics.RIGHT);
               GraphicsUtil.drawImageRegion(this.nameImages[0], GameState.screenWidth - this.headImage.getWidth() - 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.RIGHT, graphics);
            }
         } else if(this.side == 0) {
            GraphicsUtil.drawImageFullAligned(this.nameImages[1], 0, this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, graphics, Graphics.BOTTOM | Graphics.LEFT);
            GraphicsUtil.drawImageRegion(this.nameImages[0], 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.LEFT, graphics);
         } else {
            GraphicsUtil.drawImageFullAligned(this.nameImages[1], GameState.screenWidth, this.boxPos[1] + 2, javax.microedition.lcdui.game.Sprite.TRANS_NONE, graphics, Graphics.BOTTOM | Graphics.RIGHT);
            GraphicsUtil.drawImageRegion(this.nameImages[0], GameState.screenWidth - 3, this.boxPos[1] + 1, this.nameImages[0].getWidth(), this.nameImages[0].getHeight() / this.frameCount, javax.microedition.lcdui.game.Sprite.TRANS_NONE, this.nameImages[0].getHeight() / this.frameCount * this.speakerId, Graphics.BOTTOM | Graphics.RIGHT, graphics);
         }

         // Shows the first charPos characters of the chunk and then adds one per paint, so the
         // reveal speed follows the repaint rate; the hand appears only when the chunk is
         // complete.
         GraphicsUtil.drawWrappedText(graphics, this.lines[this.lineIndex].substring(0, this.charPos), this.wordPos[0], this.wordPos[1], this.boxPos[2] - GameUtil.smallFont.stringWidth("字字字"), 0, 16777215, GraphicsUtil.smallFont);
         if(this.charPos >= this.charCount) {
            if(this.handAnimation != null) {
               this.handAnimation.paint(graphics);
            }
         } else {
            ++this.charPos;
         }
      } else {
         SpeechBubble bubble;
         Graphics g;
         if(this.showingMessage) {
            bubble = this;
            g = graphics;
            if(bubble.boxImages != null) {
               // The box is centered on halfScreenWidth: it starts a quarter screen width from the
               // left at y 50 and is messageHeight + 10 tall.
               GraphicsUtil.drawNinePatchInt(bubble.boxImages, GameState.halfScreenWidth / 2 - 5, 50, GameState.halfScreenWidth + 10, bubble.messageHeight + 10, g);
            }

            g.setColor(0);
            // messageHeight holds the wrapped text height and is used above as the box height.
            TextLayout.drawWrappedText(g, bubble.message, GameState.halfScreenWidth, 55, GameState.halfScreenWidth, Graphics.TOP | Graphics.HCENTER, 16777215, TextLayout.smallFont);
         } else if(this.choosing) {
            bubble = this;
            g = graphics;
            if(bubble.boxImages != null) {
               // The box grows by 20 per choice, and its bottom edge always sits 60 above the
               // screen bottom.
               GraphicsUtil.drawNinePatchInt(bubble.boxImages, 0, GameState.screenHeight - bubble.choices.length * 20 - 70, GameState.screenWidth, bubble.choices.length * 20 + 10, g);
            }

            g.setColor(11184810);
            // Row i is at screenHeight - (n - i) * 20 - 65, so with 3 choices and choiceIndex 0
            // the highlight starts 125 above the bottom.
            g.fillRect(5, GameState.screenHeight - (bubble.choices.length - bubble.choiceIndex) * 20 - 65, GameState.screenWidth - 10, 20);

            for(i = 0; i < bubble.choices.length; ++i) {
               GraphicsUtil.drawOutlinedString(bubble.choices[i], 5, GameState.screenHeight - (bubble.choices.length - i) * 20 - 65, 16777215, 0, 0, g);
            }
         }
      }

   }

   /**
    * Key -5 acts on the current mode; -1 and -2 move choiceIndex down and up while choosing; other
    * codes do nothing.
    */
   public final void onKey(int keyCode) {
      if(keyCode == -5) {
         if(this.choosing) {
            this.choosing = false;
            // The chosen index goes to the script before it advances, so the next script command
            // can read it.
            GameState.script.choiceIndex = this.choiceIndex;
            GameState.script.advance(0);
            GameState.script.executeCommand();
         } else if(this.typing) {
            // The first press completes the chunk, the next moves to the following chunk, and
            // after the last one typing ends and the script advances.
            if(this.charPos < this.charCount) {
               this.charPos = this.charCount;
            } else if(this.lineIndex < this.lines.length - 1) {
               ++this.lineIndex;
               this.charPos = 0;
               this.charCount = this.lines[this.lineIndex].length();
            } else {
               this.typing = false;
               GameState.script.advance(0);
            }
         } else if(this.speaking) {
            // Pages by visibleLines. When no page is left, the game is marked not started unless a
            // script is running.
            if(this.lineIndex < this.lines.length - this.visibleLines) {
               this.lineIndex += this.visibleLines;
            } else {
               this.speaking = false;
               if(!GameState.script.hasScript) {
                  GameState.eventRunning = false;
               }
            }
         } else if(this.showingMessage) {
            // A message that starts with the given prefix stays up; any other is dismissed and the
            // script advances.
            if(!this.message.startsWith("请按")) {
               this.showingMessage = false;
               GameState.script.advance(0);
            }
         } else if(this.lineIndex < this.lines.length - this.visibleLines) {
            this.lineIndex += this.visibleLines;
         } else if(this.speakerIndex < ((Object[])null).length - 1) {
            ++this.speakerIndex;
            this.handAnimation.setPosition(this.handPos[0] - ((byte[])null)[this.speakerIndex] * this.headImage.getWidth(), this.handPos[1]);
            this.headImage = GameUtil.loadImageFile(this.headPaths[((byte[])null)[this.speakerIndex]]);
            this.lines = GameUtil.splitAndWrap((String)null, "\r\n", this.boxPos[3] * this.boxImages[0].getWidth() - GameUtil.smallFont.stringWidth("字字字"));
            this.lineIndex = 0;
         } else {
            this.speaking = false;
         }
      } else if(keyCode == -1) {
         // choiceIndex stays within 0 to choices.length - 1.
         if(this.choosing && this.choiceIndex > 0) {
            --this.choiceIndex;
         }
      } else if(keyCode == -2 && this.choosing && this.choiceIndex < this.choices.length - 1) {
         ++this.choiceIndex;
      }

   }

   /**
    * Resets speakerStyle and side to 0, so the head and name draw at the left edge, then lays out
    * speaking mode with the text given to the constructor.
    */
   public final void showSpeech(byte style, byte speakerId, byte position) {
      speakerStyle = 0;
      this.speakerId = speakerId;
      side = 0;
      speaking = true;
      pendingFlag = false;
      typing = false;
      layoutText();
   }

   public final boolean isSpeaking() {
      return this.speaking;
   }

   /**
    * messageHeight is computed before layoutText and later sets the box height in paint.
    */
   public final void showMessage(String message) {
      this.message = message;
      messageHeight = (short)TextLayout.getWrappedHeight(message, TextLayout.smallFont, GameState.halfScreenWidth);
      showingMessage = true;
      typing = false;
      pendingFlag = false;
      choosing = false;
      layoutText();
   }

   /**
    * Does not call layoutText, so the box is drawn only if an earlier layout loaded it; the cursor
    * restarts at the first choice.
    */
   public final void showChoices(String[] choices) {
      this.choices = choices;
      this.choiceIndex = 0;
      showingMessage = false;
      typing = false;
      pendingFlag = false;
      choosing = true;
   }
}
