package com.sp.superskies;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

//! Class for balloons - floating upwards until they go offscreen. Player can pop these when you touch them.

/*!
 * A single poppable balloon sprite, either inactive or active within the game play space.
 */
public final class PoppableBalloon {

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// "Control"  Members   ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //! Horizontal drift of the balloon sprite, limited to +/- maxSway
    public double swayOffset = 0;
    
    //! Vertical Speed of Balloon (pixels per second)
    public double verticalSpeed = -5;

    //! Flag to show whether the balloon sprite is in use within the playable zone of the scene
    public boolean active = false;

    //! Flag to show whether the balloon is being animated but will later disapper
    public boolean popped = false;

    //! Number of milliseconds we have been in the "pop" state
    public long popElapsed = 0;

    //! Maximum time in the "pop" state (before we let the balloon be removed)
    public long popDuration = 200;

    //! Maximum amount to adjust sprite's position (used to adjust horizontal position during scrolling)
    public double maxSway = 30;

    //! Multiplier for amplifying the swayOffset factor with the scroll velocity of the background
    public double swayFactor = 1.5;
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// Rendering Query Members   ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    
    //! Base width of sprite (before increasing/decreasing scale)
    private double baseWidth = 0;
    
    //! Base height of sprite (before increasing/decreasing scale)
    private double baseHeight = 0;
    
    //! Reference to photoshop-like functions for drawing image components
    public Paint paint = null;

    //! Source/Destination of area to be rendered to canvas (avoiding allocating another instance during drawing)
    public Rect destRect = new Rect(0,0,0,0);
    
    //! Random number generator to randomize the positioning of the cloud sprites and balloon spawns
    public Random random = null;
    
    //! Current scale factor for use in scaling up/down the balloon sprite
    public double scale = 0.9;

    //! Target base scale (new poppables will be scaled between baseScale - 0.5 and baseScale at random)
    public double baseScale = 0.9;

    //! Reference to the (pre-loaded) balloon image from the resource cache
    public Bitmap bitmap = null;

    //! Reference to the (pre-loaded) "popped" balloon animation image
    public Bitmap popBitmap = null;

    //! Horizontal/Vertical (world) Position of balloon in screen
    public double posX = 0, posY = 0;

    //! Drawing layer of the poppable (used for z-ordering)
    public int layer = 0;

    //! Default constructor
    public PoppableBalloon(){
        
        active = false;
        popped = false;

        // get reference to a default paint resource from the factory
        ResourceCache factory = ResourceCache.getInstance();

        // The shared cache must exist before any sprite is built, because spawning calls
        // random.nextDouble() on each sprite.
        if (factory != null){
            paint = factory.getYellowPaint();
            random = factory.getRandom(); // references point to the same object
        }
        
        baseScale = 0.9;
        scale = baseScale;
        // Base size 25 by 32.5. At the default scale 0.9, getWidth() returns 22 and getHeight() 29
        // after truncation.
        baseWidth = 25;
        baseHeight = baseWidth * 1.3; // to account for having to draw the POP animation based on this...
        
    }

    
    /**
     * The balloon stays active with the pop image until update() hides it after popDuration. A
     * null popBitmap leaves nothing drawn during that time.
     */
    public final void pop() {
        //! Start the "pop" animation - the balloon is hidden once popDuration has elapsed
        popped = true;
        bitmap = popBitmap;
        // spawnPoppable() clears popped but not popElapsed, so this reset is what times each pop.
        popElapsed = 0; // start over measuring how long we have been in the pop state
    } // pop

    
    /**
     * Clearing bitmap means a reused slot needs a new bitmap from spawnPoppable(). popped is left
     * as it is.
     */
    public final void hide() {
        //! Get rid of this object - don't try to fuss over it anymore, it died!
        bitmap = null; // don't refer to it anymore
        active = false;
    } // hide

    /**
     * Truncates to whole pixels; SkyScene halves and shifts these values as ints.
     */
    public final int getWidth(){
        //! Return the scaled width of the balloon (depends on how zoomed in or out it is in the world
        return (int)( baseWidth * scale );
    }

    public final int getHeight(){
        //! Return the scaled height of the balloon
        return (int)( baseHeight * scale );
    }

} // Poppable class
