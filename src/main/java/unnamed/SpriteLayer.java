/*
 * Keeps an ordered array of sprites and draws the visible ones that overlap the view, in array
 * order. add and remove resize the array by one element per call and leave it null when empty.
 * sort orders sprites by posY, so when paint follows it, lower sprites are drawn over higher ones.
 * setViewport switches paint from the current clip to a fixed view box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteLayer {
    private short offsetX;
    private short offsetY;
    /**
     * Null rather than empty when no sprites are held; every method checks for this.
     */
    private Sprite[] sprites;
    private short viewHeight;
    private boolean clipEnabled;
    private short viewWidth;

    /**
     * Each add copies the whole array into one a slot longer, so adding n sprites copies about n
     * squared over two references.
     */
    public final void add(Sprite sprite) {
    	if (this.sprites == null) {
            this.sprites = new Sprite[1];
        } else {
            Sprite[] temp = new Sprite[this.sprites.length + 1];
            System.arraycopy(this.sprites, 0, temp, 0, this.sprites.length);
            this.sprites = temp;
        }

        this.sprites[this.sprites.length - 1] = sprite;
    }

    public final void remove(Sprite sprite) {
        if (this.sprites == null) {
            return;
        }

        boolean found = false;

        for (int i = 0; this.sprites != null && i < this.sprites.length; ++i) {
            Sprite temp = this.sprites[i];
            // After the match, each slot takes its right neighbour, closing the gap; the
            // duplicated last slot is cut off below.
            if (found) {
                if (i < this.sprites.length - 1) {
                    this.sprites[i] = this.sprites[i + 1];
                }
            } else if (temp == sprite) {
                found = true;
                if (i < this.sprites.length - 1) {
                    this.sprites[i] = this.sprites[i + 1];
                }
            }
        }

        // A sprite not in the array leaves it unchanged; removing the only sprite sets it to null.
        if (found) {
            if (this.sprites.length <= 1) {
                this.sprites = null;
            } else {
                Sprite[] temp2 = new Sprite[this.sprites.length - 1];
                System.arraycopy(this.sprites, 0, temp2, 0, this.sprites.length - 1);
                this.sprites = temp2;
            }
        }

        // The collection and the 20 ms pause run on every call, found or not.
        System.gc();

        try {
            Thread.sleep(20L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

    }

    // draws only the visible sprites that overlap the view area
    public final void paint(Graphics graphics, int x, int y) {
        if (this.sprites == null) {
            return;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Without a viewport, the box starts at 0,0 and takes the clip's size, not its position.
        short left = 0;
        int right = left + clipWidth;
        short top = 0;
        int bottom = top + clipHeight;
        if (this.clipEnabled) {
            graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
            left = this.offsetX;
            right = left + this.viewWidth;
            top = this.offsetY;
            bottom = top + this.viewHeight;
        }

        for (int i = 0; this.sprites != null && i < this.sprites.length; ++i) {
            Sprite sprite = this.sprites[i];
            if (sprite.visible) {
                int posX = sprite.posX;
                int posY = sprite.posY;
                short width = sprite.width;
                short height = sprite.height;
                // Layer 1 sprites get a taller margin: one with height 20 still counts while its
                // posY is up to 84 past the bottom edge, and the top test uses width.
                if (sprite.layer == 1) {
                    if (posX + width >= left && posX - width <= right && posY + width >= top && posY - height - 64 <= bottom) {
                        // The translate is undone after each paint so every sprite starts from the
                        // same origin.
                        graphics.translate(0 - this.offsetX, 0 - this.offsetY);
                        sprite.paint(graphics);
                        graphics.translate(-(0 - this.offsetX), -(0 - this.offsetY));
                    }
                } else if (posX + width >= left && posX - width <= right && posY + height >= top && posY - height <= bottom) {
                    graphics.translate(0 - this.offsetX, 0 - this.offsetY);
                    sprite.paint(graphics);
                    graphics.translate(-(0 - this.offsetX), -(0 - this.offsetY));
                }
            }
        }

        if (this.clipEnabled) {
            // Restores the caller's clip saved before drawing.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    public final void setViewport(int x, int y, int width, int height) {
        this.clipEnabled = true;
        this.offsetX = 0;
        this.offsetY = 0;
        this.viewWidth = (short) width;
        this.viewHeight = (short) height;
    }

    // shell sort by vertical position
    public final void sort() {
        if (this.sprites == null) {
            return;
        }

        // count is one past the length and indices are used minus one, so slots j-1 and j+gap-1
        // are compared. When the first has the larger posY they swap and the loop steps back by
        // gap; it stops at the first pair in order, so equal posY keeps its order.
        int count = this.sprites.length + 1;

        for (int gap = count / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < count; ++i) {
                for (int j = i - gap; j >= gap; j -= gap) {
                    Sprite first = this.sprites[j - 1];
                    Sprite second = this.sprites[j + gap - 1];
                    int order = first.posY < second.posY ? -1 : (first.posY > second.posY ? 1 : 0);
                    if (order > 0) {
                        first = this.sprites[j - 1];
                        this.sprites[j - 1] = this.sprites[j + gap - 1];
                        this.sprites[j + gap - 1] = first;
                    } else {
                        break;
                    }
                }
            }
        }

    }
}
