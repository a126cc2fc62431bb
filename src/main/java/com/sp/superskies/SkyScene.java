package com.sp.superskies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Random;

//! Class for the background of the game scene.

/*!
 * Keeps a list of cloud, balloon, poppable balloon and plane sprites and provides the scrolling mechanism for background.
 */
public class SkyScene {
    
    //! Reference to the app resources. Updated in loadAssets(). Used for loading sprite assets into memory.
    private Resources resources;

    //! Current X position of the scroller - scene is much wider than the viewing screen
    private float scrollX;

    //! Scroll offset passed in at the previous call to setScrollPosition()
    private float lastScrollPos;

    //! Chance of a balloon spawning. Higher value makes spawning less likely
    private int balloonRate = 80;

    //! Elapsed time at last balloon spawn attempt
    private long lastBalloonSpawn = 0;

    //! Minimum amount of time to elapse before attempting to spawn another balloon (milliseconds)
    private long balloonInterval = 1000;

    //! Chance of a poppable balloon spawning. Higher value makes spawning less likely
    private int poppableRate = 80;

    //! Elapsed time at last poppable spawn attempt
    private long lastPoppableSpawn = 0;

    //! Minimum amount of time to elapse before attempting to spawn another poppable balloon (milliseconds)
    private long poppableInterval = 1000;

    //! Chance of a cloud spawning. Higher value makes spawning less likely
    private int cloudRate = 80;

    //! Elapsed time at last cloud spawn attempt
    private long lastCloudSpawn = 0;

    //! Minimum amount of time to elapse before attempting to spawn another cloud (milliseconds)
    private long cloudInterval = 500;

    //! Chance of a plane flying across screen. Higher value makes spawning less likely
    private int planeRate = 80;
    
    //! Elapsed time at last plane spawn attempt
    private long lastPlaneSpawn = 0;
    
    //! Minimum amount of time to elapse before attempting to fly another plane (milliseconds)
    private long planeInterval = 1000;
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// Scene Rendering Related  Members   ////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////// (set using setSkyTheme() method)
    
    //! Which type of sky we should display - 1 or 2 for using sky 1/2, 0 for no theme (plain background)
    private int skyType = 0;

    //! Current bitmap for drawing sky in the background (may be null if no bitmap loaded)
    private Bitmap skyBitmap = null;

    //! Part of the background image to be drawn to the screen - offset according to the scroll position
    private Rect viewRect = null;

    //! Size of the rectangle within which the background image will be drawn. Updated in onSizeChanged()
    private Rect skyRect = null;

    //! Random number generator to randomize the positioning of the cloud sprites and balloon spawns
    private Random random = null;
    
    
    //////////////////// Cloud Sprite Rendering Members   ////////////////////////////////////////////

    //! The number of available slots for cloud sprites. Cloud sprite objects are preallocated and used as necessary (simplifies code by removing need to dynamically allocate objects
    private int cloudCapacity = 50;

    //! Storage for all cloud sprites (cloudCapacity entries).
    private Cloud []clouds = null;
    
    //! The number of available slots for cloud sprite bitmaps. Maintain preset array for storing bitmap id's - keep track of how many entries we have with cloudBitmapCount
    private int cloudBitmapCapacity = 20;

    //! The number of cloud sprite bitmaps that have been added. @see addCloudBitmap()
    private int cloudBitmapCount = 0;

    //! Storage for all resource id's for the cloud sprites (should have no more than cloudBitmapCapacity entries at any time, may have less). These are created by the addCloudBitmap() method during loadAssets().
    private int []cloudBitmaps = null;


    //////////////////// Balloon Sprite Rendering Members   ////////////////////////////////////////

    ///////////// Balloon sprites are preallocated and used as necessary (simplifies code by removing need to dynamically allocate objects
    private int balloonCapacity = 50;
    /**
     * One Balloon object per slot, created in loadAssets(). Until then the array is null, so
     * spawning, updating or drawing before loadAssets() fails.
     */
    private Balloon []balloons = null;

    //////////////////// Poppable Balloon Rendering Members   ////////////////////////////////////////////

    ///////////// Poppable balloon sprites are preallocated and used as necessary (simplifies code by removing need to dynamically allocate objects
    private int poppableCapacity = 50;
    /**
     * Created in loadAssets() alongside balloons. Slot i keeps its object for the life of the
     * scene and is reused by spawnPoppable().
     */
    private PoppableBalloon []poppables = null;
    
    
    //////////////////// Plane Sprite Rendering Members   ////////////////////////////////////////////
    
    ///////////// Plane sprites are preallocated and used as necessary (simplifies code by removing need to dynamically allocate objects
    ///////////// allocate preset array for storing plane sprites
    private int planeCapacity = 20;
    /**
     * Created in loadAssets(). Slots are filled only by the plane spawn block at the end of
     * update().
     */
    private PlaneSprite []planes = null;

    
    
    //! Maintain preset array for storing balloon bitmap id's - keep track of how many entries we have with balloonBitmapCount
    private int balloonBitmapCapacity = 20;
    /**
     * Number of filled entries in balloonBitmaps. addBalloonBitmap() stops at
     * balloonBitmapCapacity and drops further ids without error.
     */
    private int balloonBitmapCount = 0;
    /**
     * Resource ids in the order they were added. Only indices below balloonBitmapLimit are ever
     * picked.
     */
    private int []balloonBitmaps = null;

    //! See how many balloons we have to pick from... pick array index up to the end of list of balloons or next X entries up
    private int balloonBitmapLimit = 0;


    //! Maintain preset array for storing poppable bitmap id's - keep track of how many entries we have with poppableBitmapCount
    private int poppableBitmapCapacity = 20;
    /**
     * Number of filled entries in poppableBitmaps, capped at poppableBitmapCapacity like the other
     * counters.
     */
    private int poppableBitmapCount = 0;
    /**
     * Entry i is paired with popBitmaps[i] when a poppable spawns, so both lists must be filled in
     * the same colour order.
     */
    private int []poppableBitmaps = null;

    //! See how many poppable bitmaps (unpopped balloons) we have to pick from... pick array index up to the end of list of balloons or next X entries up
    private int poppableBitmapLimit = 0;


    //! Maintain preset array for storing "popped" balloon bitmap id's - keep track of how many entries we have with popBitmapCount
    private int popBitmapCapacity = 20;
    /**
     * Number of filled entries in popBitmaps, capped at popBitmapCapacity.
     */
    private int popBitmapCount = 0;
    /**
     * Pop images, indexed in step with poppableBitmaps.
     */
    private int []popBitmaps = null;





    //! Current scroll velocity, which drives the drift of the sprites
    private double scrollVelocity = 0;

    //! Velocity the scroller is aiming for
    private double targetVelocity = 0;

    //! Maximum target velocity
    private double maxVelocity = 50;

    //! Acceleration toward the target velocity
    private double acceleration = 5;

    //! Shared resource cache providing bitmaps and the random number generator. Updated during constructor, used heavily during spawning
    private ResourceCache factory = null;

    //! When set, pick from all of the available balloon and poppable balloon bitmaps
    private boolean limitedBitmaps = false;

    //! Width of the visible display
    private int viewWidth = 0;

    //! Height of the visible display
    private int viewHeight = 0;

    //! Default constructor
    public SkyScene() {
        // Only the cache and its Random are taken here. Nothing can spawn or draw until
        // loadAssets() has run.
        factory = ResourceCache.getInstance();
        random = factory.getRandom(); // references point to the same object
    }

    /**
     * Called once, from the first onSizeChanged(), so viewWidth and viewHeight are already set.
     * loadAssets() must have run so the arrays exist and the bitmap limits are above zero. Spawns
     * 5 clouds, 3 balloons and 4 poppables with firstSpawn set, so they start inside the view.
     */
    private void populateScene() {
        //! Populate the scene with randomly spaced sprites
        //fill the scene with a few clouds and balloons - space them out right away
        int i;
        for (i = 0; i < 5; i++)
            spawnCloud( true );

        for (i = 0; i < 3; i++)
            spawnBalloon( true );

        for (i = 0; i < 4; i++)
            spawnPoppable( true );

    }

    /**
     * Takes the first inactive slot. When all balloonCapacity slots are active, nothing spawns and
     * no error is raised.
     */
    private void spawnBalloon( boolean firstSpawn ) {
        //! Spawn/use new balloon sprite
        Bitmap tmpBitmap;
        for (int i = 0; i < balloonCapacity; i++){ // see if we have any inactive slots
            if (!balloons[ i ].active){ // we'll take this item
                // nextInt() throws IllegalArgumentException for a bound of zero, so
                // balloonBitmapLimit must be positive. That needs loadAssets() and at least one
                // added balloon id.
                int bitmapIndex = random.nextInt( balloonBitmapLimit ); // pick a bitmap from our collection
                // An id not above zero means the index reached an unfilled slot of balloonBitmaps.
                assert balloonBitmaps[ bitmapIndex ] > 0;
                tmpBitmap = factory.getBitmap( resources, balloonBitmaps[ bitmapIndex ] ); // retrieve the bitmap reference from the factory
                
                double rangeScale, minScale, maxScale;

                // populate the Balloon item information...                
                Balloon newBalloon = balloons[i];
                // reuse the slot
                int screenWidth = viewWidth;
                int screenHeight = viewHeight;
                
                // Scale is drawn from [targetScale - 0.5, targetScale + 0.5), a range of exactly
                // 1.
                maxScale = (newBalloon.targetScale + 0.5);
                minScale = (newBalloon.targetScale - 0.5);
                rangeScale = maxScale - minScale;
                newBalloon.scale = minScale + (newBalloon.random.nextDouble() * rangeScale); // balloon scale should be adjustable

                // determine balloon layer (z-index) based on scale
                newBalloon.layer = (int)( (newBalloon.scale - minScale) / rangeScale * 10.0 );
                // The layer is the scale's band in that range split ten ways: a scale 0.73 above
                // minScale gives layer 7. Rounding can yield 10, and drawScene() only visits layers
                // 0 to 9.
                if (newBalloon.layer == 10) {
                    newBalloon.layer = 9; // max z index value is 9 - scale might equal exactly max scale
                }
                // store bitmap reference
                newBalloon.bitmap = tmpBitmap; // random balloon bitmap

                // set balloon information for motion
                newBalloon.posX = newBalloon.random.nextDouble() * (screenWidth * 1.5) - (screenWidth * 0.25); // horizontal position of balloon (in world coordinates)
                // All balloons are spawned below the bottom of the screen
                newBalloon.posY = newBalloon.getScaledHeight() // don't spawn a balloon directly half offscreen, buffer it a bit so you can see some amount of it before it scrolls...
                            + screenHeight; // vertical postion of balloon (in world coordinates)
                
                // Negative speed moves the balloon up at 20 to just under 70 pixels per second.
                // The x set above lies in [-0.25, 1.25) view widths, e.g. -120 to 600 for a width
                // of 480, so balloons can enter partly off either side.
                newBalloon.verticalSpeed = -(20 + (newBalloon.random.nextDouble() * 50.0));
                
                // mark the balloon as in use
                newBalloon.active = true;
                
                // The first fill places the balloon anywhere in the view, replacing the
                // below-the-bottom start, so the scene is not empty while the first wave rises.
                if (firstSpawn) {
                //fill the scene with a few clouds and balloons - space them out right away
                    balloons[ i ].posX = random.nextDouble() * viewWidth; // horizontal position of balloon (in world coordinates)
                    balloons[ i ].posY = random.nextDouble() * viewHeight; // vertical postion of balloon (in world coordinates)
                }
                // At most one balloon per call.
                break; // stop looking for empty slots
            } // if
        }
    }
    
    /**
     * Same slot rules as spawnBalloon(): the first inactive slot wins, a full pool spawns nothing,
     * and poppableBitmapLimit must be above zero.
     */
    private void spawnPoppable( boolean firstSpawn ) {
        //! Spawn/use new balloon sprite, with possibility of being popped by user
        Bitmap tmpBitmap;
        for (int i = 0; i < poppableCapacity; i++){ // see if we have any inactive slots
            if (!poppables[ i ].active){ // we'll take this item
                int bitmapIndex = random.nextInt( poppableBitmapLimit ); // pick a bitmap from our collection
                assert poppableBitmaps[ bitmapIndex ] > 0;
                tmpBitmap = factory.getBitmap( resources, poppableBitmaps[ bitmapIndex ] ); // retrieve the bitmap reference from the factory
                Bitmap tmpPopBitmap;
                // The pop image shares the index of the balloon image so the colours match. With
                // the limits set in loadAssets() the index stays below 4, so the popBitmaps[0]
                // branch applies only if the limit is raised to popBitmapCapacity or beyond.
                if ( bitmapIndex < popBitmapCapacity ){
                    tmpPopBitmap = factory.getBitmap( resources, popBitmaps[ bitmapIndex ] ); // retrieve the bitmap reference for "popped" balloon from the factory
                } else {
                    tmpPopBitmap = factory.getBitmap( resources, popBitmaps[ 0 ] ); // retrieve the bitmap reference for "popped" balloon from the factory
                }
                double rangeScale, minScale, maxScale;

                // populate the PoppableBalloon item information...                
                PoppableBalloon newPoppable = poppables[i];
                // reuse the slot
                int screenWidth = viewWidth;
                int screenHeight = viewHeight;
                
                // Poppables never grow past baseScale. With 0.9 the scale falls in [0.4, 0.9), a
                // range of 0.5, so an offset of 0.3 above minScale gives layer 6.
                maxScale = (newPoppable.baseScale);
                minScale = (newPoppable.baseScale - 0.5);
                rangeScale = maxScale - minScale;
                newPoppable.scale = minScale + (newPoppable.random.nextDouble() * rangeScale); // balloon scale should be adjustable

                // determine balloon layer (z-index) based on scale
                newPoppable.layer = (int)( (newPoppable.scale - minScale) / rangeScale * 10.0 );
                // Catches the rounding case where the division reaches 10; layers above 9 are
                // never drawn.
                if (newPoppable.layer == 10) {
                    newPoppable.layer = 9; // max z index value is 9 - scale might equal exactly max scale
                }
                // Slots are reused after a pop and popElapsed still holds the old count. Leaving
                // popped set would make update() hide the new balloon at once.
                newPoppable.popped = false;
                // store bitmap reference
                newPoppable.bitmap = tmpBitmap; // random poppable bitmap
                // hide() nulled the previous bitmap, so both images are assigned afresh on every
                // spawn.
                newPoppable.popBitmap = tmpPopBitmap; // matching "pop" bitmap

                // set balloon information for motion
                newPoppable.posX = newPoppable.random.nextDouble() * (screenWidth * 1.5) - (screenWidth * 0.25); // horizontal position of balloon (in world coordinates)
                // All balloons are spawned below the bottom of the screen
                newPoppable.posY = newPoppable.getHeight() // don't spawn a balloon directly half offscreen, buffer it a bit so you can see some amount of it before it scrolls...
                            + screenHeight;
                
                // Same rise speed as plain balloons, 20 to just under 70 pixels per second.
                newPoppable.verticalSpeed = -(20 + (newPoppable.random.nextDouble() * 50.0));
                
                // mark the balloon as in use
                newPoppable.active = true;
                
                // The first fill places the poppable anywhere in the view rather than below it.
                if (firstSpawn) {
                //fill the scene with a few clouds and balloons - space them out right away
                    poppables[ i ].posX = random.nextDouble() * viewWidth; // horizontal position of balloon (in world coordinates)
                    poppables[ i ].posY = random.nextDouble() * viewHeight; // vertical postion of balloon (in world coordinates)
                }
                break; // stop looking for empty slots
            } // if
        }
    }

    /**
     * Clouds pick from every added id (cloudBitmapCount, not a limit), so at least one cloud id
     * must exist or nextInt() throws.
     */
    private void spawnCloud( boolean firstSpawn ) {
        //! Spawn/use new cloud sprite
        Bitmap tmpBitmap;
	for (int i = 0; i < cloudCapacity; i++){ // see if we have any inactive slots
            if (!clouds[ i ].active){ // we'll take this item
                int bitmapIndex = random.nextInt( cloudBitmapCount ); // pick a bitmap from our collection
                assert cloudBitmaps[ bitmapIndex ] > 0;
                tmpBitmap = factory.getBitmap( resources, cloudBitmaps[ bitmapIndex ] ); // retrieve the bitmap reference from the factory
                boolean driftRight = true;
                // Drift follows the sign of scrollVelocity; zero counts as drifting right.
                if (scrollVelocity < 0) { // we are scrolling left, and clouds drift left
                    driftRight = false; // clouds drift in direction of scroll...
                }

                Cloud newCloud = clouds[i];
                int screenWidth = viewWidth;
                int screenHeight = viewHeight;

                
                // targetScale plus a value in [-0.5, 0.5).
                newCloud.scale = newCloud.targetScale + (newCloud.random.nextDouble() - 0.5); // scale down by up to -0.5 or up by up to +0.5
                // store bitmap reference
                newCloud.bitmap = tmpBitmap; // random cloud bitmap
                // Cloud layers are only 0 to 5, so layers 6 to 9 never hold a cloud and such
                // sprites are always drawn over every cloud.
                newCloud.layer = newCloud.random.nextInt(6);

                // set position information for motion
                if (newCloud.random.nextDouble() > 0.6) { // 40% chance of spawning below the bottom of the screen
                    // Range [-0.1, 1.1) widths, then shifted 0.1 width against the drift. Drifting
                    // right gives [-0.2, 1.0) widths, e.g. -96 to 480 for a width of 480, leaving
                    // room to move in.
                    newCloud.posX = newCloud.random.nextDouble() * (screenWidth * 1.2) - (screenWidth * 0.1); // horizontal position of cloud (in world coordinates)
                    if (driftRight) {
                        newCloud.posX -= (screenWidth * 0.1);
                    } else {
                        newCloud.posX += (screenWidth * 0.1);
                    }
                    // spawn at the bottom - since world is coordinated with negative-y as up
                    newCloud.posY = newCloud.getScaledHeight() // don't spawn a cloud directly half offscreen, buffer it a bit so you can see some amount of it before it scrolls...
                                  + screenHeight;
                } else { // spawn the clouds on the side of the screen, as it is the direction of travel
                    // Clouds spawn offscreen on the left or right side of the screen, depending on direction of our drift
                    if (driftRight) {
                        // Starts one scaled width beyond the edge the cloud drifts in from.
                        newCloud.posX = -newCloud.getScaledWidth();
                    } else {
                        newCloud.posX = newCloud.getScaledWidth() + screenWidth;
                    }
                    // randomize vertical position along full screen range
                    newCloud.posY = newCloud.random.nextDouble() * screenHeight; // vertical postion of cloud (in world coordinates)
                }

                
                //////// Determine Motion
                newCloud.angle = 0; // angle of the cloud
                // Clouds rise at a fixed 10 pixels per second; horizontal motion comes from angle
                // in update().
                newCloud.verticalSpeed = -10;
                
                // mark the cloud as in use
                newCloud.active = true;
                
                // Only x is spread across the view. y keeps the value from the branch above, so a
                // first-fill cloud may still start below the bottom edge.
                if (firstSpawn) {
                //fill the scene with a few clouds and balloons - space them out right away
                    clouds[ i ].posX = random.nextDouble() * viewWidth; // horizontal position of cloud (in world coordinates)
                }
                break; // stop looking for empty slots
            } // if
        }
    }

    /**
     * Ids beyond cloudBitmapCapacity are dropped without error.
     */
    private void addCloudBitmap( int bitmapId ){
        //! Add a bitmap id from the app resources to our collection - the bitmap is not loaded into memory yet.
        if (cloudBitmapCount < cloudBitmapCapacity){
            cloudBitmaps[ cloudBitmapCount ] = bitmapId;
            cloudBitmapCount++;
        } // if capacity left
    }

    /**
     * Ids beyond balloonBitmapCapacity are dropped without error.
     */
    private void addBalloonBitmap( int bitmapId ){
        //! Add a bitmap id from the app resources to our collection - the bitmap is not loaded into memory yet.
        if (balloonBitmapCount < balloonBitmapCapacity){
            balloonBitmaps[ balloonBitmapCount ] = bitmapId;
            balloonBitmapCount++;
        } // if capacity left
    }

    /**
     * Ids beyond poppableBitmapCapacity are dropped without error.
     */
    private void addPoppableBitmap( int bitmapId ){
        //! Add a bitmap from the app resources to our collection - don't load into memory until we do so.
        if (poppableBitmapCount < poppableBitmapCapacity){
            poppableBitmaps[ poppableBitmapCount ] = bitmapId;
            poppableBitmapCount++;
        } // if capacity left
    }

    /**
     * Ids beyond popBitmapCapacity are dropped without error.
     */
    private void addPopBitmap( int bitmapId ) {
        //! Add a bitmap from the app resources to our collection - don't load into memory until we do so.
        if (popBitmapCount < popBitmapCapacity){
            popBitmaps[ popBitmapCount ] = bitmapId;
            popBitmapCount++;
        } // if capacity left
    }


    /**
     * Only the change since the previous call moves the scroller. Both branches add (lastScrollPos
     * - offset) * 50 to the velocity and set the target to (lastScrollPos - offset) * maxVelocity.
     * Going from 0.40 to 0.42 adds -1 to the velocity and sets the target to -1.
     */
    public final void setScrollPosition(float offset){
        //! Method to update the position of the scrollable background. Update the scrollX value, limit it.

        // influence scroller motion;
        if (offset > lastScrollPos) {
            scrollVelocity += (lastScrollPos - offset) * 50; // accelerate more when moving the mouse
            targetVelocity = (lastScrollPos - offset) * maxVelocity;
        } else if (offset < lastScrollPos) {
            scrollVelocity -= (offset - lastScrollPos) * 50; // accelerate more when moving the mouse
            targetVelocity = (offset - lastScrollPos) * -maxVelocity;
        }
        // Stored after the comparisons. An unchanged offset leaves velocity and target as they
        // were.
        lastScrollPos = offset; // backup next position so we can keep track of direction of travel...

        // An offset of 0.5 gives scrollX 240.
        scrollX = 480 * offset; // instead of having to do this multiple times...

        // Clamped to [0, 479]: offsets from about 0.998 upward pin the scroll at 479, and negative
        // offsets pin it at 0.
        if (scrollX < 0){
            scrollX = 0; // limit scrolling
        } else if (scrollX > 479) {
            scrollX = 480 - 1; // limit scrolling
        }
        // viewRect exists only after onSizeChanged(). Calls before that update scrollX but not the
        // drawn window, and onSizeChanged() resets the window to offset 0.
        if (viewRect != null){
            // A source window 480 wide starting at scrollX, e.g. (240, 0, 720, 800) for scrollX
            // 240. drawScene() stretches it over the whole view.
            viewRect.set((int)scrollX, 0, (int)scrollX + 480, 800); // this is our bitmap offset for the skyBitmap
        }

    } // setScrollPosition


    /**
     * x and y are compared with posX and posY, the sprite centre, so they must be in the same
     * coordinates as the sprites. Only the first hit in slot order pops.
     */
    public final void popBalloonAt(float x, float y) {
        // see if we clicked on any visible PoppableBalloon
        for (int i = 0; i < poppableCapacity; i++) {
            if (poppables[i].active){
            
                // offset from the center of the sprite
                double dx = x - poppables[ i ].posX;
                double dy = y  - poppables[ i ].posY;
                // getWidth() returns an int, so the halving truncates: width 22 at scale 0.9 gives
                // 11.
                double hitTolerance = poppables[i].getWidth() / 2; // inside the half-width... (scaled width)
                double hitToleranceVertical = poppables[i].getHeight() / 2; // inside the half-height... (scaled height)
                // The 20 pixel minimum keeps small balloons tappable. At the default scale both
                // half-sizes (11 and 14) are below it, giving a 40 by 40 box.
                if (hitTolerance < 20){
                    hitTolerance = 20; // minimum 20x20 hit area
                }
                if (hitToleranceVertical < 20){
                    hitToleranceVertical = 20; // minimum 20x20 hit area
                }

                // Strict comparisons: a point exactly on the box edge misses.
                if (( (dx > -hitTolerance) && (dx < hitTolerance) )
                        && ( (dy > -hitToleranceVertical) && (dy < hitToleranceVertical) )
                ) {
                    poppables[ i].pop(); // start popping the poppable balloon...
                    // Returning here stops one touch from popping overlapping balloons.
                    return; // don't allow hitting more than one at a time
                }
            }
        } // iter over possible poppables
    } // popBalloonAt
        

    /**
     * nextInt(100) never exceeds 99, so a rate of 99 or more stops new balloons; above 100 also
     * releases every existing one. At 80, each spawn attempt succeeds 19 times in 100.
     */
    public final void setBalloonRate(int newSetting) {
        //! update the balloon spawning rate
        balloonRate = newSetting;
        if (balloonRate > 100) {
            for (int i = 0; i < balloonCapacity; i++) {
                // destroy all balloons
                balloons[i].release();
            }
        }
    } // setBalloonRate
        

    /**
     * Zero width and height mark the first call, so the scene is populated only once; later size
     * changes keep existing sprites where they are. loadAssets() must run before the first call.
     */
    public final void onSizeChanged(int width, int height){
        //! Screen orientation can change during gameplay... the scene is populated only on the first size change
        boolean firstSpawn = false;
        if (viewWidth == 0 && viewHeight == 0){
            firstSpawn = true;
        }
        // A repeat call with the same size does nothing.
        if (width != viewWidth || height != viewHeight) {

            // Stored before populateScene() because spawning reads viewWidth and viewHeight.
            viewWidth = width;
            viewHeight = height;

            // Resetting the source window drops the current scroll offset until the next
            // setScrollPosition().
            viewRect = new Rect(0, 0, 480, 800); // source rectangle for skybitmap...

            // skyRect and viewRect are created together, so drawScene() can test skyRect alone.
            skyRect = new Rect(0, 0, viewWidth, viewHeight); // this should be the entire view

            if (firstSpawn){
                populateScene();
            }
        }
    }


    /**
     * elapsedMillis turns every rate into per-second units: with acceleration 5, a 20 ms frame
     * changes the velocity by 0.1. The else branch also runs when velocity equals the target.
     */
    public final void update(long elapsedMillis){

            // gradually work toward the target velocity - use elapsed time to limit the acceleration
            if (targetVelocity > scrollVelocity) {
                    scrollVelocity += (acceleration * elapsedMillis) / 1000;
                    // Clamping stops overshoot, which would make the two branches alternate around
                    // the target.
                    if (scrollVelocity > targetVelocity){
                            scrollVelocity = targetVelocity;
                    }
            } else {
                    scrollVelocity -= (acceleration * elapsedMillis) / 1000;
                    if (scrollVelocity < targetVelocity){
                            scrollVelocity = targetVelocity; // velocity now equals target velocity
                    }
            }

            double diffVelocity = targetVelocity - scrollVelocity; // are we at target yet?
            // Within 0.02 the target counts as reached, and a new one is drawn from [-maxVelocity,
            // maxVelocity), i.e. -50 to 50. The sky keeps drifting without scroll input.
            if ((diffVelocity > -0.02) && (diffVelocity < 0.02)) { // if we are close enough to target,
                    // retarget to a new random target velocity
                    targetVelocity = (random.nextDouble() * (maxVelocity * 2)) - maxVelocity;
            }

            ///////////////////////////////////////////////////////////////////
            // Calculate direction control related motion before update loop

            for (int i = 0; i < cloudCapacity; i++) {
                // A cloud's angle serves as its horizontal speed in pixels per second. It
                // accumulates with the scroll velocity and is clamped to plus or minus maxAngle.
                if (clouds[i].active) { // respond to the direction of scrolling
                    // clouds will move in the direction of scrolling/flight
                    clouds[ i ].angle += (scrollVelocity * clouds[i].drift * elapsedMillis) / 1000;
                    // limit the effect we have on the angle of cloud motion - don't go crazy
                    if (clouds[i].angle > clouds[i].maxAngle) {
                        clouds[i].angle = clouds[i].maxAngle;
                    } else if (clouds[i].angle < -clouds[i].maxAngle) {
                        clouds[i].angle = -clouds[i].maxAngle;
                    }
                } // respond to your control
            }

            for (int i = 0; i < balloonCapacity; i++) {
                // Balloon drift is also multiplied by scale, so larger balloons swing faster.
                if (balloons[i].active) { // respond to the direction of scrolling
                    // balloons will move in the direction of scrolling/flight
                    balloons[ i ].angle += (scrollVelocity * balloons[i].drift * balloons[i].scale * elapsedMillis) / 1000;
                    // limit the effect we have on the angle of balloon motion - don't go crazy
                    if (balloons[i].angle > balloons[i].maxAngle) {
                        balloons[i].angle = balloons[i].maxAngle;
                    } else if (balloons[i].angle < -balloons[i].maxAngle) {
                        balloons[i].angle = -balloons[i].maxAngle;
                    }
                } // respond to your control
            }

            for (int i = 0; i < poppableCapacity; i++) {
                // With swayFactor 1.5, scale 0.9 and scrollVelocity 10, swayOffset grows 13.5 per
                // second until it reaches maxSway (30).
                if (poppables[i].active) { // respond to the direction of scrolling
                    // poppable balloons will move in the direction of scrolling/flight
                    poppables[ i ].swayOffset += (scrollVelocity * poppables[i].swayFactor * poppables[i].scale * elapsedMillis) / 1000;
                    // limit the effect we have on the sway of balloon motion - don't go crazy
                    if (poppables[i].swayOffset > poppables[i].maxSway) {
                        poppables[i].swayOffset = poppables[i].maxSway;
                    } else if (poppables[i].swayOffset < -poppables[i].maxSway) {
                        poppables[i].swayOffset = -poppables[i].maxSway;
                    }
                } // respond to your control
            }



            // update elapses elapsedMillis
            for (int i = 0; i < cloudCapacity; i++) {
                // update the position of the cloud
                if (clouds[i].active) {
                    // move the cloud up/down and left/right based on movement calculation
                    //// position of cloud is located at center of sprite image
                    
                    Cloud updateCloud = clouds[i]; // get reference to cloud
                    int screenWidth = viewWidth; // these should be updated if screen orientation changes

                    // Position uses the angles clamped in the loops above, so those loops must
                    // stay before this one.
                    updateCloud.posX += (updateCloud.angle * elapsedMillis) / 1000; // horizontal position of cloud (in world coordinates)
                    // Clouds are released only well outside the view: for a width of 480 and a
                    // scaled width of 60, left of -600 or right of 1080. The shifts need
                    // getScaledWidth() and getScaledHeight() to return ints.
                    updateCloud.posY += (updateCloud.verticalSpeed * elapsedMillis) / 1000; // vertical postion of cloud (in world coordinates)

                    // see if we scrolled off the left or right side of the screen
                    if (updateCloud.posX < -screenWidth - (updateCloud.getScaledWidth() << 1)) {
                            updateCloud.release();
                    } else if (updateCloud.posX > (screenWidth << 1) + (updateCloud.getScaledWidth() << 1)) {
                            updateCloud.release();
                    }
                    // Clouds only rise, so only the top edge is checked, and only once the cloud
                    // is twice its scaled height above it.
                    if (updateCloud.posY < -(updateCloud.getScaledHeight() << 1)) { // if we are above top of screen...
                        // wait twice as long as height before reset...
                        updateCloud.release();
                    }
                        
                }
            } // update clouds

            // update elapses elapsedMillis
            for (int i = 0; i < balloonCapacity; i++) {
                // Balloons have no horizontal bound. They are released only after rising twice
                // their scaled height above the top.
                if (balloons[i].active) {
                    Balloon updateBalloon = balloons[i];// get reference to balloon
                    // move the balloon up/down and left/right based on movement calculation
                    //// position of balloon is located at center of sprite image
                    updateBalloon.posX += (updateBalloon.angle * elapsedMillis) / 1000; // horizontal position of balloon (in world coordinates)
                    updateBalloon.posY += (updateBalloon.verticalSpeed * elapsedMillis) / 1000; // vertical postion of balloon (in world coordinates)
                    if (updateBalloon.posY < -(updateBalloon.getScaledHeight() << 1)) { // if we are above top of screen...
                        // wait twice as long as height before reset...
                        updateBalloon.release();
                    }
                        
                }
            } // update balloons


            for (int i = 0; i < poppableCapacity; i++) {
                // Poppables are hidden rather than released, which also clears their bitmap.
                if (poppables[i].active) {
                    PoppableBalloon updatePoppable = poppables[i];// get reference to balloon
                    // move the poppable up/down and left/right based on movement calculation
                    //// position of balloon is located at center of sprite image
                    updatePoppable.posX += (updatePoppable.swayOffset * elapsedMillis) / 1000; // horizontal position of balloon (in world coordinates)
                    updatePoppable.posY += (updatePoppable.verticalSpeed * elapsedMillis) / 1000; // vertical postion of balloon (in world coordinates)

                    if (updatePoppable.posY < -(updatePoppable.getHeight() << 1)) { // if we are above top of screen...
                        // wait twice as long as height before reset...
                        updatePoppable.hide();
                    } // hide sprite when it goes off the top of the screen

                    // A popped balloon keeps moving and drawing with its pop image. It is hidden
                    // once popElapsed passes popDuration, e.g. after 13 frames of 16 ms (208 >
                    // 200).
                    if (updatePoppable.popped){ // it is animating a "pop", so wait that out
                        updatePoppable.popElapsed += elapsedMillis;
                        if (updatePoppable.popElapsed > updatePoppable.popDuration){
                            updatePoppable.hide(); // stay hidden until it respawns
                        }
                    }
                        
                }
            } // controlled poppables


            for (int i = 0; i < planeCapacity; i++) {
                if (planes[i].active){
                    PlaneSprite updatePlane = planes[i]; // get reference for drawing loop
                    int screenWidth = viewWidth; // these should be updated if screen orientation changes
                    updatePlane.posX += (updatePlane.velocityX * elapsedMillis) / 1000; // horizontal position of plane (in world coordinates)
                    updatePlane.posY += (updatePlane.velocityY * elapsedMillis) / 1000; // vertical postion of plane (in world coordinates)
                    // A plane is hidden only past the edge it flies toward. A new plane starting
                    // just beyond the opposite edge is therefore not culled at once.
                    if (!updatePlane.facingRight && updatePlane.posX < -(updatePlane.getWidth() << 1)){
                        // hide plane sprite if it's past left edge of screen buffer
                        updatePlane.hide();
                    } else if (updatePlane.facingRight && updatePlane.posX > (screenWidth + (updatePlane.getWidth() << 1)) ){
                        // hide plane sprite if it's past right edge of screen buffer
                        updatePlane.hide();
                    }

                    // check to see if any poppables were hit by the plane
                    for (int j = 0; j < poppableCapacity; j++) {
                        // A plane pops every poppable it overlaps in a frame, not just one.
                        if (poppables[j].active) { // for any active poppable balloons, see if we made it pop
                            int layerOffset = poppables[j].layer - planes[i].layer; // distance off the plane's layer we are - attempt to prevent shooting stuff a million miles away
                            // Only layers within 4 of the plane count, so a plane cannot pop a
                            // balloon drawn far in front of or behind it.
                            if ((layerOffset > -5) && (layerOffset < 5)) {
                                double dx = poppables[j].posX - planes[i].posX;
                                double dy = poppables[j].posY - planes[i].posY;
                                // approximate rectangle for balloon and plane
                                double hitToleranceWide = poppables[j].getWidth() / 2 + ((planes[i].getWidth() / 2) * 1.2);
                                // Both half-sizes are added, the plane's enlarged by 20%. A
                                // poppable 22 wide and a plane 36 wide give 11 + 21.6 = 32.6
                                // pixels either side.
                                double hitToleranceTall = poppables[j].getHeight() / 2 + ((planes[i].getHeight() / 2) * 1.2);
                                if (( (dx > -hitToleranceWide) && (dx < hitToleranceWide) ) && ( (dy > -hitToleranceTall) && (dy < hitToleranceTall) ) ) {
                                    // pop the balloon
                                    poppables[j].pop();
                                } // if hit
                            } // if close enough on layer
                        } // if active
                    } // iter over possible poppables
                    
                } // if active
		
            } // iter over planes
		
	
            // Spawning uses the wall clock rather than elapsedMillis, and the stamp is reset after
            // every attempt, won or lost. A long gap between updates therefore yields one attempt,
            // not several.
            if ( (System.currentTimeMillis() - lastBalloonSpawn) > balloonInterval ){
                // Rolls run 0 to 99, so a rate of 80 succeeds on 81 to 99, 19 times in 100.
                if (random.nextInt( 100 ) > balloonRate) {
                    spawnBalloon( false ); // spawn one balloon per check
                }
                lastBalloonSpawn = System.currentTimeMillis();
            }

            if ( (System.currentTimeMillis() - lastPoppableSpawn) > poppableInterval ){
                if (random.nextInt( 100 ) > poppableRate) {
                    spawnPoppable( false ); // spawn one poppable per check
                }
                lastPoppableSpawn = System.currentTimeMillis();
            }

            // see if we want to spawn another cloud
            if ((System.currentTimeMillis() - lastCloudSpawn) > cloudInterval){
                // see if we want to throw up a cloud this time?
                if (random.nextInt( 100 ) > cloudRate) {
                    spawnCloud( false );
                }
                lastCloudSpawn = System.currentTimeMillis();
            } // handle cloud spawning

            // see if we want to have planes fly across background
            if ((System.currentTimeMillis() - lastPlaneSpawn) > planeInterval){
                // see if we want to fly a plane this time?
                if (random.nextInt( 100 ) > planeRate ) {
                    // find the first inactive spot to obtain our plane sprite
                    for (int i = 0; i < planeCapacity; i++){
                        // First inactive plane slot. If all planeCapacity slots are active, no
                        // plane flies this time.
                        if (!planes[i].active){
                            // get plane bitmap resources (preloaded resource)
                            Bitmap planeBMLeft = factory.getBitmap( resources, R.drawable.plane1_small_left);
                            Bitmap planeBMRight = factory.getBitmap( resources, R.drawable.plane1_small_right);
                            // found our free plane slot
                            double maxScale = (planes[i].baseScale + 0.5);
                            // Scale lies in [baseScale - 0.5, baseScale + 0.5), i.e. [0.4, 1.4)
                            // with the default 0.9.
                            double minScale = (planes[i].baseScale - 0.5);
                            double rangeScale = maxScale - minScale;
                            planes[i].scale = minScale + (planes[i].random.nextDouble() * rangeScale); // plane scale should be adjustable

                            // determine plane layer (z-index) based on scale
                            planes[i].layer = (int)( (planes[i].scale - minScale) / rangeScale * 8.0 );
                            // Planes use eight layers, 0 to 7, so layers 8 and 9 never hold a
                            // plane. This catches the rounding case of exactly 8.
                            if (planes[i].layer == 8) {
                                planes[i].layer = 7; // max z index value is 7 - scale might equal max
                            }

                            // store bitmap reference
                            planes[i].bitmap = planeBMRight;
                            planes[i].facingRight = true;

                            int screenWidth = viewWidth; // these should be updated if screen orientation changes

                            // Scale is set above because getWidth() depends on it. The plane
                            // starts one scaled width past the left edge.
                            planes[i].posX = -planes[i].getWidth(); // horizontal position of plane (in world coordinates)
                            // 40 to just under 140 pixels per second.
                            planes[i].velocityX = 40 + (planes[i].random.nextDouble() * 100.0);
                            // Half the planes mirror start, image and velocity to come in from the
                            // right.
                            if (planes[i].random.nextDouble() > 0.5) { // fly from the right
                                planes[i].posX = screenWidth + planes[i].getWidth(); // fly left instead of right
                                planes[i].bitmap = planeBMLeft;
                                planes[i].facingRight = false;
                                planes[i].velocityX = -planes[i].velocityX; // switch directions
                            } // default to fly right...

                            planes[i].posY = planes[i].random.nextDouble() * viewHeight; // vertical postion of plane (in world coordinates)
                            // Every plane climbs at 10 pixels per second while crossing.
                            planes[i].velocityY = -10;

                            // mark the plane as in use
                            planes[i].active = true;
                            
                            break; // found plane to fly
                        } // if inactive
                    } // iter over planes

                }
                lastPlaneSpawn = System.currentTimeMillis();
            } // handle plane spawning




    } // update

    /**
     * Must run before the first onSizeChanged() and before any update() or drawScene(): it stores
     * resources and allocates every sprite array and id list. Running it again replaces them all,
     * dropping anything on screen.
     */
    public final void loadAssets(Context context){
        //! Load objects into memory.
        
        // get reference to attached resources from context
        resources = context.getResources();

        // determine background image to use
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding without density scaling keeps the image's own pixel size, which viewRect
        // addresses in fixed pixel coordinates.
        opts.inScaled = false; // no need to scale the resource image for this screen density
        skyBitmap = BitmapFactory.decodeResource( resources, R.drawable.sky1, opts );

        /////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////// Cloud Sprites   ////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////////////
        
        // allocate preset array for storing cloud sprites
        clouds = new Cloud[cloudCapacity];
        for (int i=0; i < cloudCapacity; i++){
            clouds[i] = new Cloud();
        }

        // allocate preset array for storing bitmap id's - keep track of how many entries we have with cloudBitmapCount
        cloudBitmaps = new int[cloudBitmapCapacity];
        cloudBitmapCount = 0; // won't count until we add an id
        for (int i=0; i < cloudBitmapCapacity; i++){
            cloudBitmaps[i] = 0; // don't need an initial id, but still useful for debugging
        }

        // add some resources to our collection
        addCloudBitmap( R.drawable.cloud1 );
        addCloudBitmap( R.drawable.cloud2 );
        addCloudBitmap( R.drawable.cloud3 );
        addCloudBitmap( R.drawable.cloud4 );
        addCloudBitmap( R.drawable.cloud5 );
        addCloudBitmap( R.drawable.cloud6 );


        /////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////// Balloon Sprites   ////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////////////

        balloons = new Balloon[balloonCapacity];
        for (int i = 0; i < balloonCapacity; i++) {
            balloons[i] = new Balloon();
        }

        poppables = new PoppableBalloon[poppableCapacity];
        for (int i = 0; i < poppableCapacity; i++) {
            poppables[i] = new PoppableBalloon();
        }

        // allocate preset array for storing bitmap id's - keep track of how many entries we have with balloonBitmapCount
        balloonBitmaps = new int[balloonBitmapCapacity];
        balloonBitmapCount = 0; // won't count until we add an id
        for (int i=0; i < balloonBitmapCapacity; i++){
            balloonBitmaps[i] = 0; // don't need an initial id, but still useful for debugging
        }

        // add some resources to our collection
        addBalloonBitmap(R.drawable.balloon1);
        addBalloonBitmap(R.drawable.balloon2);
        addBalloonBitmap(R.drawable.balloon3);
        addBalloonBitmap(R.drawable.balloon4);
        addBalloonBitmap(R.drawable.balloon5);
        addBalloonBitmap(R.drawable.balloon6);
        addBalloonBitmap(R.drawable.balloon7);
        addBalloonBitmap(R.drawable.balloon8);
        addBalloonBitmap(R.drawable.balloon9);
        addBalloonBitmap(R.drawable.balloon10);
        addBalloonBitmap(R.drawable.balloon11);

        // allocate preset array for storing bitmap id's - keep track of how many entries we have with poppableBitmapCount
        poppableBitmaps = new int[poppableBitmapCapacity];
        poppableBitmapCount = 0; // won't count until we add an id
        for (int i = 0; i < poppableBitmapCapacity; i++){
            poppableBitmaps[i] = 0; // don't need an initial id, but still useful for debugging
        }

        // add some resources to our collection
        addPoppableBitmap(R.drawable.balloon_red);
        addPoppableBitmap(R.drawable.balloon_green);
        addPoppableBitmap(R.drawable.balloon_blue);
        addPoppableBitmap(R.drawable.balloon_yellow);
        addPoppableBitmap(R.drawable.balloon_purple);

        // allocate preset array for storing bitmap id's - keep track of how many entries we have with popBitmapCount
        popBitmaps = new int[popBitmapCapacity];
        popBitmapCount = 0; // won't count until we add an id
        for (int i = 0; i < popBitmapCapacity; i++){
            popBitmaps[i] = 0; // don't need an initial id, but still useful for debugging
        }

        // add some resources to our collection
        addPopBitmap(R.drawable.pop_red);
        addPopBitmap(R.drawable.pop_green);
        addPopBitmap(R.drawable.pop_blue);
        addPopBitmap(R.drawable.pop_yellow);
        addPopBitmap(R.drawable.pop_purple);

        planes = new PlaneSprite[planeCapacity];
        for (int i = 0; i < planeCapacity; i++){
            planes[i] = new PlaneSprite();
        }


        // update internal bitmap list size limits
        poppableBitmapLimit = poppableBitmapCount;
        balloonBitmapLimit = balloonBitmapCount;

        // With limitedBitmaps false, the else branch runs. Balloons come from the first 5 of 11
        // ids and poppables from the first 4 of 5, so the last poppable colour is never chosen.
        limitedBitmaps = false;
        if (limitedBitmaps) {
            balloonBitmapLimit = balloonBitmapCount;
            poppableBitmapLimit = poppableBitmapCount;
        } else {
            balloonBitmapLimit = 5; // only pick from the first few balloon bitmaps
            poppableBitmapLimit = 4; // only pick from the first few poppable bitmaps

            // Capping each limit at its count keeps nextInt() from picking an unfilled slot.
            if (balloonBitmapLimit > balloonBitmapCount) {
                balloonBitmapLimit = balloonBitmapCount;
            }
            if (poppableBitmapLimit > poppableBitmapCount) {
                poppableBitmapLimit = poppableBitmapCount;
            }
        }
    } // loadAssets

    /**
     * skyType 0 fills a plain colour. A positive type draws the sky only once onSizeChanged() has
     * run and a bitmap is loaded. A negative type draws no background.
     */
    public final void drawScene(Canvas canvas) {
        //! Draw the background (plain color or the scrolled part of the sky image), then all sprites layer by layer

        if (skyType == 0) {
            canvas.drawColor(Color.rgb( 192, 192, 255 ));
        } else if (skyType > 0) {
            if ((skyBitmap != null) && (skyRect != null)) { // only draw a background if we have one...
                // use selected rect of bitmap - offset by the scroll position
                // destination drawing area is from 0,0 to screenWidth,screenHeight
                canvas.drawBitmap( skyBitmap, viewRect, skyRect, null );
            }
		}

        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////// DRAW SCENE //////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////////

        // Cycle over all sprites once per layer, so lower layers are drawn first
        for (int layer = 0; layer < 10; layer++) {
            // Each layer pass draws clouds, then balloons, planes and poppables, so within one
            // layer poppables are on top. Ten passes over 170 slots make 1700 checks per frame.
            for (int i = 0; i < cloudCapacity; i++) {
                if (clouds[i].active && clouds[i].layer == layer) {
                    Cloud drawCloud = clouds[i]; // use a reference instead of indexing of the array each time
                    if (drawCloud.bitmap != null){
                        // destination rectangle is centered on the cloud position
                        drawCloud.bounds.set(
                                (int)(drawCloud.posX - drawCloud.getScaledWidth()),
                                (int)(drawCloud.posY - drawCloud.getScaledHeight()),
                                (int)(drawCloud.posX + drawCloud.getScaledWidth()),
                                (int)(drawCloud.posY + drawCloud.getScaledHeight()));
                        // The destination extends the scaled size on every side of the centre, so
                        // the image is drawn at twice its scaled width and height.
                        canvas.drawBitmap( drawCloud.bitmap, null, drawCloud.bounds, drawCloud.paint);
                    }
                }
            }


            // Now cycle over balloons, making sure we render based on layer
            for (int i = 0; i < balloonCapacity; i++) {
                if (balloons[i].active && balloons[i].layer == layer) {
                    Balloon drawBalloon = balloons[i];
                    if (drawBalloon.bitmap != null){
                        drawBalloon.bounds.set(
                                (int)(drawBalloon.posX - drawBalloon.getScaledWidth()),
                                (int)(drawBalloon.posY - drawBalloon.getScaledHeight()),
                                (int)(drawBalloon.posX + drawBalloon.getScaledWidth()),
                                (int)(drawBalloon.posY + drawBalloon.getScaledHeight()));
                        canvas.drawBitmap( drawBalloon.bitmap, null, drawBalloon.bounds, drawBalloon.paint);
                    }
                    
                }
            }
                                

            for (int i = 0; i < planeCapacity; i++){ // iterate over allocated plane sprites
                if (planes[i].active && planes[i].layer == layer){
                    // draw plane sprite
                    PlaneSprite drawPlane = planes[i];
                    if (drawPlane.bitmap != null){
                        drawPlane.destRect.set(
                                (int)(drawPlane.posX - drawPlane.getWidth()),
                                (int)(drawPlane.posY - drawPlane.getHeight()),
                                (int)(drawPlane.posX + drawPlane.getWidth()),
                                (int)(drawPlane.posY + drawPlane.getHeight()));
                        canvas.drawBitmap( drawPlane.bitmap, null, drawPlane.destRect, drawPlane.paint);
                    }
                }
            }

            for (int i = 0; i < poppableCapacity; i++) {
                if (poppables[i].active && poppables[i].layer == layer) {
                    PoppableBalloon drawPoppable = poppables[i];
                    if (drawPoppable.bitmap != null) {
                        drawPoppable.destRect.set(
                                (int) (drawPoppable.posX - drawPoppable.getWidth()),
                                (int) (drawPoppable.posY - drawPoppable.getHeight()),
                                (int) (drawPoppable.posX + drawPoppable.getWidth()),
                                (int) (drawPoppable.posY + drawPoppable.getHeight()));
                        canvas.drawBitmap( drawPoppable.bitmap, null, drawPoppable.destRect, drawPoppable.paint);
                    } // if has a bitmap to draw
                } // if active
            } // iterate over poppable sprites
        } // layer iteration for drawing sprites
    } // drawScene



    /**
     * Above 100 hides every poppable and clears their bitmaps; 99 or 100 only stops new spawns.
     */
    public final void setPoppableRate(int newSetting) {
        //! update the rate at which we spawn new poppable balloons
        poppableRate = newSetting;
        if (poppableRate > 100) { // rate above 100 disables spawning
            for (int i = 0; i < poppableCapacity; i++) {
                poppables[i].hide(); // hide all poppable sprites
            }
        }
    } // setPoppableRate


    /**
     * Above 100 releases every cloud at once; 99 or 100 stops new spawns and lets existing clouds
     * drift away.
     */
    public final void setCloudRate(int newSetting) {
        //! update the cloud spawning rate
        cloudRate = newSetting;
        if (cloudRate > 100) {
            for (int i = 0; i < cloudCapacity; i++) {
                // destroy all clouds
                clouds[i].release();
            }
        }
    } // setCloudRate

    /**
     * A rate of 101 is above any nextInt(100) roll, so no plane spawns until planeRate changes.
     * Every active plane is hidden.
     */
    public final void disablePlanes(int newSetting){
        //! kill all active planes, prevent the spawning of more planes

        planeRate = 101; // anything > 100 will disable spawning
        if (planeRate > 100) {
            for (int i = 0; i < planeCapacity; i++) {
                // destroy all planes
                planes[i].hide();
            }
        }

    }
    
    public final void setSkyTheme(int newTheme) {
        //! update the theme
        skyType = newTheme;
        
        if (skyBitmap != null) { // get rid of old background image
            // Recycling frees the old image's pixels. The reference is cleared right after, as a
            // recycled bitmap cannot be drawn.
            skyBitmap.recycle();
				System.gc();
        }
        skyBitmap = null;

        // determine background image to use
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false; // no need to scale the resource image for this screen density
        // Only themes 1 and 2 load an image; any other value leaves skyBitmap null. resources must
        // already be set by loadAssets().
        if ( skyType == 1 ) {
            skyBitmap = BitmapFactory.decodeResource( resources, R.drawable.sky1, opts );

        } else if ( skyType == 2 ){
            skyBitmap = BitmapFactory.decodeResource( resources, R.drawable.sky2, opts );
        }

    } // setSkyTheme

} // SkyScene class
