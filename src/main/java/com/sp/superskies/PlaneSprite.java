package com.sp.superskies;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

//! Class for airplanes - just flying horizontally

/*!
 * A single plane sprite, either inactive or active within the game play space.
 */
public final class PlaneSprite {
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// "Control"  Members   ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    //! Horizontal velocity of plane
    public double velocityX = 0;
    
    //! Vertical Speed of Plane
    public double velocityY = -5;
    
    //! Flag to show whether the plane sprite is in use within the playable zone of the scene
    public boolean active = false;
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// Rendering Query Members   ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    
    //! Base width of sprite (before increasing/decreasing scale)
    private double baseWidth = 0;
    
    //! Base height of sprite (before increasing/decreasing scale)
    private double baseHeight = 0;
    
    //! Reference to photoshop-like functions for drawing image components
    public Paint paint = null;
    
    //! Source/Destination of area to be rendered to canvas (Avoiding allocating another instance during drawing)
    public Rect destRect = new Rect(0,0,0,0);
    
    //! Random number generator to randomize the positioning of the cloud sprites and balloon spawns
    public Random random = null;
    
    //! Current scale factor for use in scaling up/down the plane sprite
    public double scale = 0.9;
    
    //! Target base scale (new planes will be scaled up/down by scale = baseScale + 0.5 / - 0.5 at random)
    public double baseScale = 0.9;
    
    //! Flag to denote which direction that plane is facing for spawn
    public boolean facingRight = true;
    
    //! Reference to the (pre-loaded) plane image from the resource cache
    public Bitmap bitmap = null;
    
    //! Horizontal/Vertical (world) Position of plane in screen
    public double posX = 0, posY = 0;

    //! Drawing layer of the plane (used for z-ordering)
    public int layer = 0;

    
    //! Default constructor
    public PlaneSprite(){
        
        // Replaces the field default of -5. The spawn code in SkyScene sets both velocities before
        // a plane is activated.
        velocityX = 0;
        velocityY = 0;
        active = false;
        facingRight  = true;
        // get reference to a default paint resource from the factory
        ResourceCache factory = ResourceCache.getInstance();
        
        // The shared cache must exist before any plane is built, because spawning calls
        // random.nextDouble() on each plane.
        if (factory != null){
            paint = factory.getYellowPaint();
            random = factory.getRandom(); // references point to the same object
        }
        
        baseScale = 0.9;
        scale = baseScale;
        // Base size 40 by 20, or 36 by 18 at scale 0.9. Across the spawn range [0.4, 1.4), the
        // width runs from 16 to 55.
        baseWidth = 40;
        baseHeight = baseWidth * 0.5;
        
    }
    
    
    /**
     * Clearing bitmap is safe only because the spawn code assigns a new one before setting active.
     */
    public final void hide() {
        //! Get rid of this object - don't try to fuss over it anymore, it died!
        bitmap = null; // don't refer to it anymore
        active = false;
    } // hide
    
    /**
     * Truncated int width. SkyScene doubles it with a shift for the culling bounds.
     */
    public final int getWidth(){
        //! Return the scaled width of the plane (depends on how zoomed in or out it is in the world
        return (int)( baseWidth * scale );
    }
    
    public final int getHeight(){
        //! Return the scaled height of the plane
        return (int)( baseHeight * scale );
    }
    
} // PlaneSprite class
