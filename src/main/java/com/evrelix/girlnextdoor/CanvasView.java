/*
 * Runs a one-screen door game on a SurfaceView, where a game thread loops over four steps while
 * holding the SurfaceHolder lock: advance the frame clock, apply queued touches, step the door,
 * girl and score logic, then draw. Each player's score is a meter from 0 to 100 that starts at 35.
 * Opening the door to a wanted girl adds 10, opening it to an unwanted one takes 35, and a skip
 * takes 5; a full meter wins and an empty one loses, judged once the door is fully open. doDraw
 * rebuilds the list of touchable buttons every frame, so touches are tested against what the
 * previous frame drew. Layout uses density-independent units, which screenPos turns into pixels
 * and normalSize turns back, and the view's surface callbacks start and stop the thread that draws
 * the resources InitGame loads.
 */
package com.evrelix.girlnextdoor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps all game state in its own fields. The inner CanvasThread reads and writes that state while
 * holding mSurfaceHolder as its lock, and the view's callbacks reach the same state through that
 * thread.
 */
class CanvasView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Game loop thread. pause, unpause, doTouchEvent, setSurfaceSize and the setters lock
	 * mSurfaceHolder, which run holds for a whole update-and-draw frame, so calls from other
	 * threads wait until the current frame has been drawn.
	 */
	class CanvasThread extends Thread {

        public CanvasThread(SurfaceHolder surfaceHolder, Context context,
                Handler handler) {
            // Only stores handles and reads the display density. The thread does nothing until
            // surfaceCreated calls setRunning(true) and start.
            Log.w("CANVASTHREAD","CanvasThread CONSTRUCTOR called...");
            // get handles to some important objects
            mSurfaceHolder = surfaceHolder;
            mHandler = handler;
            mContext = context;

            // Screen Device Density
            surfaceDensity = mContext.getResources().getDisplayMetrics().density;
		}
        

        /**
         * Starts the game.
         */
        public void doStart(boolean newMazeFlag) {
            // Resets per-game state for all players, takes the first girl through nextGirl (which
            // also plays the knock and fills the sign text), then starts play. Both callers run
            // loadGameLevel first, so nextGirl reads a freshly shuffled order.
            synchronized (mSurfaceHolder) {

                mPlayer = 0;
                mHitFlag = false;
                mFloatTextArray = null;

                mVictorySoundTime = 0;
        		// -1 means no door overlay is drawn; the open-door code restarts the frames at 0
        		// only from this value.
        		mDoorFrame = -1;
        		mDoorAccum = 0;
        		mDoorState = DOORSTATE_CLOSED;

        		// -1 hides the skip button until nextGirl sets it back to 0.
        		mSkipFrame = -1;
				mSkipTimer = 0;
				
				nextGirl();
                
                for (int i=0; i<MAX_PLAYERS; i++) {
                	// Every player starts at 35 of 100. Seven wanted girls reach the top (45 to 95
                	// in six steps, then 105 clamped to 100), and a single unwanted girl empties
                	// the meter (35 - 35 = 0).
                	mScore[i] = 35;
                	if (mPlayMode == PLAYMODE_TIME) {
                		mCountRemaining[i] = 30000;
                	} else {
                		mCountRemaining[i] = 30000;
                	}
                }
				mWindowTimer = 1000;
				mTimeAccum = 0;

                Log.w("DOSTART","call setState(RUNNING)");
                // With more than one player, play waits in STATE_NEXTPLAYER until that state's
                // BUTTON_NEXT is pressed; a single player starts at once.
                if (mNumPlayers > 1) {
                	setState(STATE_NEXTPLAYER);
                } else {
                	// For the next 100 ms updateSystem reports zero frame time and updatePhysics
                	// changes nothing; frame deltas then count from this point.
                	mLastTime = System.currentTimeMillis() + 100;
                	setState(STATE_RUNNING);
                }
            }
        }

        /**
         * Resizes current playfield.
         */
        public void setSurfaceSize(int width, int height) {

            // Each call scales the current bitmaps again rather than the decoded originals, so
            // after several size changes the images are resamples of resamples. Girl images are
            // not touched here; each one takes the canvas size in force when nextGirl decodes it.
            synchronized (mSurfaceHolder) {
                mCanvasWidth = width;
                mCanvasHeight = height;

                // Scale all the images to the screen size
                mSplashImage = Bitmap.createScaledBitmap(mSplashImage, width, height, true);
                // Each scaled copy is built while its source is still referenced; the gc hint
                // comes only after the old bitmap has been dropped.
                System.gc();
                mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
                System.gc();
                for (int i=0; i<ANIM_DOOR_NUMOF; i++) {
                	mDoorImage[i] = Bitmap.createScaledBitmap(mDoorImage[i], width, height, true);
                }
                System.gc();

                // Read again here because screenPos and normalSize depend on it in every later
                // frame.
                surfaceDensity = mContext.getResources().getDisplayMetrics().density;
                Log.w("SETSURFACESIZE","WH: "+String.valueOf(width)+","+String.valueOf(height)+
                		" DENSITY: "+String.valueOf(surfaceDensity));
            }
        }

        /**
         * Pauses the physics update & animation.
         */
        public void pause() {
            synchronized (mSurfaceHolder) {
                // Only a running game is paused; the menu, win and lose screens keep their mode.
                // While paused, run still draws each frame but skips updatePhysics.
                if (mMode == STATE_RUNNING) {
                	Log.w("THREAD.PAUSE","call setState(STATE_PAUSE)");
                    setState(STATE_PAUSE);
                }
            }
        }

        /**
         * Resumes from a pause.
         */
        public void unpause() {
            // Move the real time clock up to now
            synchronized (mSurfaceHolder) {
                // Moving mLastTime 100 ms past now makes the first frames after resuming report
                // zero elapsed time. clearControls drops any hit left over from before the pause.
                if (mMode == STATE_PAUSE) {
                	Log.w("THREAD.UNPAUSE","call setState(STATE_RUNNING)");
                    mLastTime = System.currentTimeMillis() + 100;
                    	clearControls(true);
                     setState(STATE_RUNNING);
                }
            }
        }

        /**
         * Restores game state from the indicated Bundle.
         * 
         * @param savedState Bundle containing the game state
         */
        public synchronized void restoreState(Bundle savedState) {
            // Bundle.getInt and getLong return 0 for a missing key, so a bundle without these
            // entries sets the difficulty to DIFFICULTY_EASY and the best score to 0.
            synchronized (mSurfaceHolder) {
            	Log.w("RESTORE STATE","Retrieve Savedata...");
                mDifficulty = savedState.getInt(KEY_DIFFICULTY);
                mBestScore = savedState.getLong(KEY_HIGHSCORE);
            }
        }


        /**
         * Dump game state to the provided Bundle.
         * @param map Bundle
         * @return Bundle with this view's state
         */
        public Bundle saveState(Bundle map) {
            synchronized (mSurfaceHolder) {
            	// A null bundle is returned as null with nothing written; otherwise the given
            	// bundle is filled and returned.
            	if (map != null) {
            		Log.w("SAVE STATE","Saving Savedata...");
            		map.putInt(KEY_DIFFICULTY, mDifficulty);
            		map.putLong(KEY_HIGHSCORE, mBestScore);
            	}
            return map;
          }
        }

        /**
         * Sets whether the game loop keeps running.
         */
        public void setRunning(boolean b) {
            // run reads this at the top of each pass without the lock, so after setRunning(false)
            // the thread finishes the frame in progress before it exits; surfaceDestroyed joins
            // the thread to wait for that.
            mRun = b;
        }

        /**
         * Game loop: update timing, handle touches, update physics and draw.
         */
        @Override
        public void run() {
            // Each pass locks the canvas first and then holds mSurfaceHolder through the whole
            // update and draw, so pauses, touches and resizes from other threads take effect only
            // between frames.
            while (mRun) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        // Order matters. updateSystem computes the mFrameMS that updatePhysics
                        // consumes, and touches are handled before physics and drawing, so a tap
                        // shows its effect in this same frame even though it is tested against the
                        // buttons the previous doDraw built.
                        updateSystem();
                        processTouchEvents();
                        // Physics also runs on the win and lose screens, so the door and girl
                        // timers keep moving there; the menu, pause and next-player screens are
                        // drawn without updates.
                        if ((mMode == STATE_RUNNING) || (mMode == STATE_WIN) || (mMode == STATE_LOSE)) {
                            updatePhysics();
                        }
                        doDraw(c);
                    }
                } finally {
                    // Only a canvas that was actually locked is posted back, and the finally block
                    // posts it even if updating or drawing throws.
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        /**
         * Sets the current difficulty.
         */
        public void setDifficulty(int difficulty) {
            synchronized (mSurfaceHolder) {
                mDifficulty = difficulty;
            }
        }

        /**
         * Sets the game mode.
         * @param mode
         */
        public void setState(int mode) {
        	Log.w("SETSTATE","State: "+String.valueOf(mode));
            synchronized (mSurfaceHolder) {
                // Java monitors are reentrant, so locking mSurfaceHolder again in the two-argument
                // overload does not block.
                setState(mode, null);   
            } 
        }

        /**
         * Sets the game mode. That is, whether we are running, paused, in the
         * failure state, in the victory state, etc.
         * 
         * @param mode one of the STATE_* constants
         * @param message string to add to screen or null
         */
        public void setState(int mode, CharSequence message) {
        	// The message is only logged and is never shown on screen.
        	Log.w("SETSTATE","State: "+String.valueOf(mode)+" MSG: "+message);
            synchronized (mSurfaceHolder) {
                // Setting mMode alone changes what doDraw shows and which branch of
                // processTouchEvent handles touches; no other state is reset here.
                mMode = mode;
            }
        }

        /** 
         * Process mouse Up events 
         */ 
        public void doTouchUpEvent() { 
            // Takes no lock and only clears mHitFlag.
            clearControls(true); 
        }

        /** 
         * Queue touch events.
         */ 
        public void doTouchEvent(float tX, float tY) { 
            if (mTouchEventArray != null) {
            	// Touches are queued on the UI thread and handled in arrival order on the game
            	// thread, in processTouchEvents, which run calls under the same lock.
            	synchronized (mSurfaceHolder) {
            		mTouchEventArray.add(new TouchEvent(tX,tY));
            	}
            }
        }
        
        /**
         * Drains the queue oldest first. It takes no lock itself and relies on run calling it
         * inside the mSurfaceHolder block, which stops doTouchEvent from adding entries during the
         * loop. A touch that changes mMode changes how later touches in the same batch are routed,
         * but they are still tested against the button list from the last draw.
         */
        public void processTouchEvents() {
        	if (mTouchEventArray != null) {
        		TouchEvent tEvent;
        		while (mTouchEventArray.size() > 0) {
        			tEvent = (TouchEvent) mTouchEventArray.get(0);
        			processTouchEvent(tEvent.tX, tEvent.tY);
        			// TouchEvent does not override equals, so remove(Object) matches by identity
        			// and removes exactly the entry at index 0 that was just handled.
        			mTouchEventArray.remove(tEvent);
        		}
        	}
        }
        
        /**
         * Handles a single touch against the buttons of the current mode.
         */
        public void processTouchEvent(float tX, float tY) { 
            // Routes the touch by mMode, then walks the mButtonArray linked list from the last
            // doDraw and acts on buttons whose rectangle holds the point. Taps are ignored while
            // mButtonDelay is above zero; nextPlayer, the skip button and the end of a door close
            // all set that delay.
            GameButton testButton;
            
        	if (mMode == STATE_READY) {
        		if (mButtonDelay == 0) {
                    testButton = mButtonArray;
                    
                    while (testButton != null) {
                   		if (testButton.isHit(tX,tY)) {
                   			switch (testButton.v) {
                   			case BUTTON_PLAY:
                                // Starting a game resets the level and reshuffles the talk strings
                                // and girl availability in loadGameLevel; doStart then picks the
                                // first girl from that fresh order.
                                mPlayLevel= 0;
                                mHighDisplayFlag = false;
                				mThiefStreak = 0;
                                clearControls(true);
                    			loadGameLevel(mPlayLevel);
                                doStart(true);
                   				return;
                   			case BUTTON_EASY:
                				mDifficulty = DIFFICULTY_EASY;
                 	    		return;
                   			case BUTTON_NORMAL:
                				mDifficulty = DIFFICULTY_MEDIUM;
                 	    		return;
                   			case BUTTON_HARD:
                				mDifficulty = DIFFICULTY_HARD;
                 	    		return;
                   			case BUTTON_INSANE:
                				mDifficulty = DIFFICULTY_INSANE;
                				return;
                   			case BUTTON_PLAYER1:
                   				mNumPlayers = 1;
                				return;
                   			case BUTTON_PLAYER2:
                   				mNumPlayers = 2;
                				return;
                   			case BUTTON_PLAYER3:
                   				mNumPlayers = 3;
                				return;
                   			case BUTTON_PLAYER4:
                   				mNumPlayers = 4;
                				return;
                   			}
                 	    }
                        testButton = testButton.nextButton;
                    }
                }
        	} else if ((mMode == STATE_WIN) || (mMode == STATE_LOSE)) {
        		// Both buttons exist only on the popup drawn for STATE_WIN or STATE_LOSE.
        		// BUTTON_NEXT restarts from level 0 exactly as BUTTON_PLAY does.
        		if (mButtonDelay == 0) {
                    testButton = mButtonArray;
                    
                    while (testButton != null) {
                   		if (testButton.isHit(tX,tY)) {  
                   			switch (testButton.v) {
                   			case BUTTON_NEXT:  
                                mPlayLevel= 0;
                                mHighDisplayFlag = false;
                				mThiefStreak = 0;
                                clearControls(true);
                    			loadGameLevel(mPlayLevel);
                                doStart(true);
                   				return;
                   			case BUTTON_MENU:
                   				// Going back to the menu keeps scores and girl availability as
                   				// they are; the next BUTTON_PLAY resets them.
                   				setState(STATE_READY);
                   				return;
                   			}
                   		}
                        testButton = testButton.nextButton;
                    }           			
                }
        	} else if (mMode == STATE_NEXTPLAYER) {
        		if (mButtonDelay == 0) {
                    testButton = mButtonArray;
                    
                    while (testButton != null) {
                   		if (testButton.isHit(tX,tY)) {  
                   			switch (testButton.v) {
                   			case BUTTON_NEXT:  
                                mHighDisplayFlag = false;
                				mThiefStreak = 0;
                                clearControls(true);
                                // Puts the clock 100 ms ahead, as unpause does, before play
                                // resumes for the next turn.
                                mLastTime = System.currentTimeMillis() + 100;
                            	setState(STATE_RUNNING);
                   				return;
                   			}
                   		}
                        testButton = testButton.nextButton;
                    }           			
                }
        	} else {
        		if (mButtonDelay > 0) {
        			return;
        		} else {
                    // In the running screen each case ends with break, which leaves only the
                    // switch. The walk then goes on, so any other button under the same point is
                    // tested too.
                    testButton = mButtonArray;
                    
                    while (testButton != null) {
                   		if (testButton.isHit(tX,tY)) {  
                   			switch (testButton.v) {
                   			case BUTTON_OPENDOOR:
                   				// The door opens only while a girl waits at the sign and the door
                   				// is closed or still closing. Reopening a closing door keeps its
                   				// current frame and animates forward from there.
                   				if (mGirlState == GIRLSTATE_READY) {
                   					if ((mDoorState == DOORSTATE_CLOSED) || (mDoorState == DOORSTATE_CLOSING)) {
                   						// Opening hides the skip button and starts the 1000 ms
                   						// look timer, which updatePhysics counts down only once
                   						// the door is fully open.
                   						mSkipFrame = -1;
                   						mSkipTimer = 0;
                   						mGirlState = GIRLSTATE_SHOW;
                   						mGirlTimer = 1000;
                   						mDoorState = DOORSTATE_OPENING;
                   						if (mDoorFrame == -1) {
                   							mDoorFrame = 0;
                   							mDoorAccum = 0;
                   						}
                   						mSoundManager.playSound(SOUND_OPEN, 1, 0, 1, 0, 5);
                   						// Girls from this index on are the unwanted visitors
                   						int GIRL_UGLY_START = 47;
                   						// At this point mGirlIndex holds the girl nextGirl chose,
                   						// not a count.
                   						if (mGirlIndex < GIRL_UGLY_START) {
                   							int r;
                   							// Picks one of three whistles, never the same one
                   							// twice in a row. r + SOUND_WHISTLE_1 maps 0 to 2
                   							// onto SOUND_WHISTLE_1 to SOUND_WHISTLE_3.
                   							do {
                   								// RandomX(3) returns 0, 1 or 2. mLastSound starts at
                   								// -1, so the first whistle can be any of the three.
                   								r = RandomX(3);
                   							} while (r == mLastSound);
                   							mLastSound = r;
                   							mSoundManager.playSound(r+SOUND_WHISTLE_1, 1, 0, 1, 0, 5);
                   							// Example: a score of 95 becomes 105 and is clamped to
                   							// 100, which updatePhysics turns into a win once the
                   							// door finishes opening.
                   							mScore[mPlayer] += 10;
                   							if (mScore[mPlayer] > 100) {
                   								mScore[mPlayer] = 100;
                   							}
                   						} else {
                   							mSoundManager.playSound(SOUND_DUD, 1, 0, 1, 0, 5);
                   							// Example: from 35 an unwanted girl leaves exactly 0,
                   							// and from 30 the result of -5 is clamped to 0; either
                   							// way updatePhysics ends the game as a loss once the
                   							// door is fully open.
                   							mScore[mPlayer] -= 35;
                   							if (mScore[mPlayer] < 0) {
                   								mScore[mPlayer] = 0;
                   							}
                   						}
                   					}
                   				}
                   				break;
                   			case BUTTON_CLOSEDOOR:
                   				// Closing is allowed only after the girl has been shown for her
                   				// full time (GIRLSTATE_NEXT), while the door is open or opening.
                   				// The girl state stays as it is until updatePhysics finishes the
                   				// close and calls nextGirl.
                   				if ((mGirlState == GIRLSTATE_NEXT) && 
                   						((mDoorState == DOORSTATE_OPEN) || (mDoorState == DOORSTATE_OPENING))) {
                   					mDoorState = DOORSTATE_CLOSING;
                   					mSoundManager.playSound(SOUND_CLOSE, 1, 0, 1, 0, 5);
                   				}
                   				break;
                   			case BUTTON_SKIPDOOR:
                   				// Frame 1 shows the pressed skip image, which doDraw draws without
                   				// a hit area, so a skip cannot be pressed twice. After the 1000 ms
                   				// of mSkipTimer, updatePhysics calls nextGirl. WAIT keeps the sign
                   				// on screen without an open-door button.
                   				mSkipFrame = 1;
                   				mSkipTimer = 1000;
                   				mGirlState = GIRLSTATE_WAIT;
                   				// Each skip costs 5 points, clamped at 0. Loss is checked only
                   				// with the door open and after an opening has added its points, so
                   				// a score skipped down to 0 becomes 10 if the next girl opened is
                   				// a wanted one.
                   				mScore[mPlayer] -= 5;
                   				if (mScore[mPlayer] < 0) {
                   					mScore[mPlayer] = 0;
                   				}
                   				// 1500 ms outlasts the 1000 ms skip timer, so the new girl's sign
                   				// ignores taps for about half a second after it appears.
                   				mButtonDelay = 1500;
                   				break;
               			}
                   		}
                        testButton = testButton.nextButton;
                    }
        		}
            } 
        }
        
        /**
         * The empty synchronized block only waits for the current frame to finish; false is
         * returned, so the key is reported as unhandled.
         */
        boolean doKeyDown(int keyCode, KeyEvent msg) {
            boolean handled = false;

        	synchronized (mSurfaceHolder) {
            }
            return handled;          
        }

        /**
         * Same as doKeyDown: waits for the frame lock, then reports the key as unhandled.
         */
        boolean doKeyUp(int keyCode, KeyEvent msg) {
            boolean handled = false;

            synchronized (mSurfaceHolder) {
            		

            }

            return handled;
        }
        
        // *******************************************************************
        // Private Functions
        // *******************************************************************
        /** 
         * Clear all user controls 
         */ 
        private void clearControls(boolean clearFlag) { 
            // Only mHitFlag is cleared, and only when clearFlag is true; every caller in this
            // class passes true.
            if (clearFlag) {
             	mHitFlag = false;
                
            }
        }
        
        /**
         * Divides a message into lines on word boundaries.
         */
        public void formatText (String msg, int w, Paint textPaint) {
            // Replaces the contents of the shared mFormatTextArray. The sign (filled from
            // nextGirl) and the win and lose popups (filled from nextPlayer) both draw from it, so
            // the latest call decides what is shown. w is in density-independent units; 20 is
            // taken off before it is converted to pixels for breakText.
            mFormatTextArray.clear();
        	char[] charArray = msg.toCharArray(); 
            int strLen;
        	int start = 0, k, end = msg.length();
            final char space = ' ';
        	
        	while(start < end) {   
        		//Get rid of leading whitespace
                while((start < end) && (charArray[start] == space) ) start++;

                if (start < end) {
                	// breakText returns how many characters from start fit in the width. Example:
                	// with "ab cd" and room for four characters, strLen is 4 and k backs up from
                	// 'c' to just after the space. That gives the line "ab " with its trailing
                	// space kept and moves start to 3; the next pass takes "cd".
                	strLen = textPaint.breakText(msg, start, end, true, screenPos(w-20), null);
                	k = strLen;
                	if (start+k < end) { //Line does not reach the end
                		//Find last Space Character
                		while((k > 0) && (charArray[start + k-1] != space) ) k--;
                	}
                	// A word longer than a whole line has no space to back up to, so k reaches 0
                	// and the line is cut at strLen instead.
                	if (k <= 0) k = strLen;

                	mFormatTextArray.add(String.copyValueOf( msg.toCharArray(), start, k));

                	start += k;   // calculate next start point
                }

                if (start >= end)
                    break;
        	}           
        }
        
        public void drawFormatText(Canvas canvas, int centerX, int centerY, Paint textPaint, int lineY) {
        	// Centers the block of lines on centerY: the first baseline is centerY minus half the
        	// block plus half a line. Example: 3 lines at a lineY of 22 around 204 gives 204 - 33
        	// + 11 = 182, then 204 and 226. measureText returns pixels, so it is divided by
        	// density before each line is centered horizontally.
        	int tw, pX, pY = centerY - mFormatTextArray.size()*lineY/2 + lineY/2;
        	String mText;
        	
        	for (int i = 0; i < mFormatTextArray.size(); i++) {
        		mText = (String) mFormatTextArray.get(i);
	           	Log.w("FORMATTEXT","String["+String.valueOf(i)+"] "+mText);
        		tw = (int)normalSize(textPaint.measureText(mText));
        		pX = centerX - tw/2;
        		canvas.drawText(mText, screenPos(pX), screenPos(pY), textPaint);
        		pY += lineY;
            }
        }
        
        /**
         * Draws the current state of the game to the Canvas.
         */
        private void doDraw(Canvas canvas) {   
        	// Draws one frame and, along the way, rebuilds mButtonArray from null, pushing each
        	// new button onto the front of the list; the next frame's touches see only these
        	// buttons. Positions are density-independent and go through screenPos, while Drawable
        	// intrinsic sizes are pixels and go through normalSize wherever they are mixed with
        	// positions.
        	int pX, pY;
        	Bitmap bMap;
        	// meterBottomY is the bottom edge of the bar inside the bar image, and meterH is the
        	// bar's height at a score of 100, both in density-independent units.
        	int meterBottomY = 223;
        	int meterH = 187;
        	int barH;
        	int drawX=0, drawY=0;
        	String mText;
        	int tw, tX, tY;
        	int i;
        	
            mTextPaintSmall.setColor(Color.WHITE);
            mTextPaintSmall.setShadowLayer(2,0,0,Color.WHITE);
            
            if (mMode == STATE_READY) {
                // The menu frame offers only BUTTON_PLAY; the list left by the previous screen is
                // dropped first.
                mButtonArray = null;

               canvas.drawBitmap(mSplashImage, 0, 0, null);

                // PLAY Button
                pX = 164;
                pY = 233;
	          	// The hit rectangle starts at the scaled position and uses the drawable's pixel
	          	// size, matching the bounds set just below.
	          	mButtonArray = new GameButton(BUTTON_PLAY, screenPos(pX),screenPos(pY),
               			button_Play.getIntrinsicWidth(),button_Play.getIntrinsicHeight(),mButtonArray);
            	button_Play.setBounds(screenPos(pX),screenPos(pY),
            			screenPos(pX)+button_Play.getIntrinsicWidth(),
            			screenPos(pY)+button_Play.getIntrinsicHeight());
                button_Play.draw(canvas);
                mText = String.valueOf(getResources().getText(R.string.menu_start));
                tw = (int)normalSize(mTextPaint.measureText(mText));
                // Centers the label as half the button width (normalized) minus half the text
                // width, with the baseline at 70% of the button height. Example at density 1 with
                // a button 200 wide and text 80 wide: tX = 164 + 100 - 40 = 224.
                tX = pX+normalSize((int)(button_Play.getIntrinsicWidth()*0.5))-tw/2;
            	tY = pY + normalSize((int)(button_Play.getIntrinsicHeight()*0.7));
                canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaint);

            }else {
                // draw background
                canvas.drawBitmap(mBackgroundImage, 0, 0, null);

            	mButtonArray = null;

        		// The girl is drawn only while she is being shown or waiting to be sent off, at a
        		// fixed offset translated into pixels; the door frame drawn next lands on top of
        		// her.
        		if (((mGirlState == GIRLSTATE_SHOW) || (mGirlState == GIRLSTATE_NEXT)) && (mGirlImage != null)) {
        			// Transform Image
        			mat.reset();
                    avatarX = 0;
                    avatarY = 0;
            		drawX = 54;
            		drawY = 58;
            		
        			mat.postTranslate(screenPos(drawX), screenPos(drawY));
                    canvas.drawBitmap(mGirlImage, mat, null);
        		}

            	// Display door
            	if (mDoorFrame != -1) {
            		drawX = 0;
            		drawY = 0;
            		canvas.drawBitmap(mDoorImage[mDoorFrame], screenPos(drawX), screenPos(drawY), null);
            	}

        		// Display Instructions
        		if ((mGirlState == GIRLSTATE_READY) || (mGirlState == GIRLSTATE_WAIT)) {
        			tw = normalSize(mSignImage.getWidth());
        			int th = normalSize(mSignImage.getHeight());
        			drawX = normalSize(mCanvasWidth/2)-tw/2;
        			drawY = 90;
            		canvas.drawBitmap(mSignImage, screenPos(drawX), screenPos(drawY), null);
            		tX = drawX+tw/2;
            		tY = drawY+114;
            		drawFormatText(canvas, tX, tY, mTextPaint, 22);
            		
        			// The whole sign is the open-door button, but only in GIRLSTATE_READY. Setting
        			// mSkipFrame to 0 here re-arms the skip button on every ready frame.
        			if (mGirlState == GIRLSTATE_READY) {
                		mButtonArray = new GameButton(BUTTON_OPENDOOR, screenPos(drawX),screenPos(drawY),
                				mSignImage.getWidth(),mSignImage.getHeight(),mButtonArray);
                		mSkipFrame = 0;
                	}
        		}
        		// Once the girl has been shown for her full time, the whole canvas becomes the
        		// close-door button and the skip button is not drawn.
        		if (mGirlState == GIRLSTATE_NEXT) {
            		mButtonArray = new GameButton(BUTTON_CLOSEDOOR, screenPos(0),screenPos(0),
            				mCanvasWidth,mCanvasHeight,mButtonArray);
        		} else if (mSkipFrame != -1) {
        			tw = normalSize(button_Skip[mSkipFrame].getIntrinsicWidth());
        			int th = normalSize(button_Skip[mSkipFrame].getIntrinsicHeight());
        			pX = normalSize(mCanvasWidth/2)-tw/2;
        			pY = normalSize(mCanvasHeight)-th-8;
        			if (mSkipFrame == 0) {
        				mButtonArray = new GameButton(BUTTON_SKIPDOOR, screenPos(pX),screenPos(pY),
        						button_Skip[mSkipFrame].getIntrinsicWidth(),button_Skip[mSkipFrame].getIntrinsicHeight(),mButtonArray);
        			}
            		button_Skip[mSkipFrame].setBounds(screenPos(pX),screenPos(pY),
            				screenPos(pX)+button_Skip[mSkipFrame].getIntrinsicWidth(),
            				screenPos(pY)+button_Skip[mSkipFrame].getIntrinsicHeight());
            		button_Skip[mSkipFrame].draw(canvas);
                    if (mSkipFrame == 1) {
                        mTextPaintMenu.setColor(0xFFFFFFFF);                    	
                    } else {
                        mTextPaintMenu.setColor(0xFFAD9482);                    	
                    }
        			mText = String.valueOf(getResources().getText(R.string.message_skip));
    	            tw = (int)normalSize(mTextPaintMenu.measureText(mText));
    	            tX = pX + normalSize((int)(button_Skip[mSkipFrame].getIntrinsicWidth()*0.5))-tw/2-9;
    	           	tY = pY + normalSize((int)(button_Skip[mSkipFrame].getIntrinsicHeight()*0.6));
    	           	canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaintMenu);
        		}
        		
            	// Display Meter
            	drawX = 5;
            	drawY = 112;
        		canvas.drawBitmap(mMeterImage[0], screenPos(drawX), screenPos(drawY), null);
         		// Bar height in density-independent units. Example: a score of 35 gives 35 * 187 /
         		// 100.0 = 65.45, truncated to 65. At density 1 the bar is cut from rows 158 to 223
         		// of the bar image and drawn with its top at 335 - 65 = 270, so it grows upward
         		// from 335.
         		barH = (int)(mScore[mPlayer]*meterH/100.0);
         		// Skipped at a score of 0 because Bitmap.createBitmap rejects a height of zero.
         		if (barH > 0) {
             		bMap = Bitmap.createBitmap(mMeterImage[1], 0, screenPos(meterBottomY-barH), 
             				mMeterImage[1].getWidth(), screenPos(barH));
             		drawY = 335-barH;
         			canvas.drawBitmap(bMap, screenPos(drawX), screenPos(drawY), null);
         			
         			//Meter Scan Line
             		canvas.drawBitmap(mMeterImage[2], screenPos(12), (screenPos(drawY-4)), null);
         		}
         		
        		// Check for button(s) and draw feedback if necessary
            	if (mMode == STATE_WIN) {
                    // The popup replaces every button added above, so the door and skip areas stop
                    // responding and only BUTTON_NEXT and BUTTON_MENU remain.
                    mButtonArray = null;
            		// The popup is centered horizontally, 341 units down. The replay button sits
            		// 10 units right of center, and the menu button ends 10 units left of center.
            		drawX = normalSize(mCanvasWidth/2)-normalSize(mPopRed.getIntrinsicWidth()/2);
            		drawY = 341;
            		mPopRed.setBounds(screenPos(drawX), screenPos(drawY), 
            				screenPos(drawX)+mPopRed.getIntrinsicWidth(), screenPos(drawY)+mPopRed.getIntrinsicHeight());
            		mPopRed.draw(canvas);
            		mText = String.valueOf(getResources().getText(R.string.message_youwin));
            		tw = (int)normalSize(mTextPaint.measureText(mText));
            		tX = drawX + normalSize((int)(mPopRed.getIntrinsicWidth()*0.5));
            		tY = drawY + 20;
            		canvas.drawText(mText, screenPos(tX-tw/2), screenPos(tY), mTextPaint);
               		tY = drawY + 48;
            		// Draws the win message that nextPlayer formatted into mFormatTextArray, 17
            		// units per line.
            		drawFormatText(canvas, tX, tY, mTextPaintSmall, 17);
            		drawX = normalSize(mCanvasWidth/2);
            		pX = drawX + 10;
            		pY = drawY + 69;
               		mButtonArray = new GameButton(BUTTON_NEXT, screenPos(pX),screenPos(pY),
               				button_Red_Replay.getIntrinsicWidth(),button_Red_Replay.getIntrinsicHeight(),mButtonArray);
            		button_Red_Replay.setBounds(screenPos(pX), screenPos(pY), 
            				screenPos(pX)+button_Red_Replay.getIntrinsicWidth(), 
            				screenPos(pY)+button_Red_Replay.getIntrinsicHeight());
            		button_Red_Replay.draw(canvas);
            		mText = String.valueOf(getResources().getText(R.string.option_play));
            		i = (int)normalSize(mTextPaint.measureText(mText));
            		tX = pX + 10;
            		tY = normalSize((int)(button_Red_Replay.getIntrinsicHeight()*0.68))+410;
            		canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaint);

            		pX = drawX - 10 - normalSize(button_Red_Menu.getIntrinsicWidth());
            		pY = drawY + 69;
            		mButtonArray = new GameButton(BUTTON_MENU, screenPos(pX),screenPos(pY),
               				button_Red_Menu.getIntrinsicWidth(),button_Red_Menu.getIntrinsicHeight(),mButtonArray);
            		button_Red_Menu.setBounds(screenPos(pX), screenPos(pY), 
            				screenPos(pX)+button_Red_Menu.getIntrinsicWidth(), 
            				screenPos(pY)+button_Red_Menu.getIntrinsicHeight());
            		button_Red_Menu.draw(canvas);
            		mText = String.valueOf(getResources().getText(R.string.option_menu));
            		tw = (int)normalSize(mTextPaint.measureText(mText));
            		tX = pX + normalSize(button_Red_Menu.getIntrinsicWidth()) - 10 - tw;
            		tY = normalSize((int)(button_Red_Menu.getIntrinsicHeight()*0.68))+410;
            		canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaint);
            	} else if (mMode == STATE_LOSE) {
                    // Same layout as the win popup but with the blue drawables; the text below it
                    // is the loss message that nextPlayer formatted.
                    mButtonArray = null;
            		drawX = normalSize(mCanvasWidth/2)-normalSize(mPopBlue.getIntrinsicWidth()/2);
            		drawY = 341;
            		mPopBlue.setBounds(screenPos(drawX),screenPos(drawY), 
            				screenPos(drawX)+mPopBlue.getIntrinsicWidth(),screenPos(drawY)+mPopBlue.getIntrinsicHeight());
            		mPopBlue.draw(canvas);
            		
            		mText = String.valueOf(getResources().getText(R.string.message_youlose));
            		tw = (int)normalSize(mTextPaint.measureText(mText));
            		tX = drawX + normalSize((int)(mPopBlue.getIntrinsicWidth()*0.5));
            		tY = drawY + 20;
            		canvas.drawText(mText, screenPos(tX-tw/2), screenPos(tY), mTextPaint);
               		tY = drawY + 48;
            		drawFormatText(canvas, tX, tY, mTextPaintSmall, 17);
            		drawX = normalSize(mCanvasWidth/2);
            		pX = drawX + 10;
            		pY = drawY + 69;
               		mButtonArray = new GameButton(BUTTON_NEXT, screenPos(pX),screenPos(pY),
               				button_Blue_Replay.getIntrinsicWidth(),button_Blue_Replay.getIntrinsicHeight(),mButtonArray);
            		button_Blue_Replay.setBounds(screenPos(pX), screenPos(pY), 
            				screenPos(pX)+button_Blue_Replay.getIntrinsicWidth(), 
            				screenPos(pY)+button_Blue_Replay.getIntrinsicHeight());
            		button_Blue_Replay.draw(canvas);
            		mText = String.valueOf(getResources().getText(R.string.option_play));
            		i = (int)normalSize(mTextPaint.measureText(mText));
            		tX = pX + 10;
            		tY = normalSize((int)(button_Blue_Replay.getIntrinsicHeight()*0.68))+410;
            		canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaint);

            		pX = drawX - 10 - normalSize(button_Blue_Menu.getIntrinsicWidth());
            		pY = drawY + 69;
            		mButtonArray = new GameButton(BUTTON_MENU, screenPos(pX),screenPos(pY),
               				button_Blue_Menu.getIntrinsicWidth(),button_Blue_Menu.getIntrinsicHeight(),mButtonArray);
            		button_Blue_Menu.setBounds(screenPos(pX), screenPos(pY), 
            				screenPos(pX)+button_Blue_Menu.getIntrinsicWidth(), 
            				screenPos(pY)+button_Blue_Menu.getIntrinsicHeight());
            		button_Blue_Menu.draw(canvas);
            		mText = String.valueOf(getResources().getText(R.string.option_menu));
            		tw = (int)normalSize(mTextPaint.measureText(mText));
            		tX = pX + normalSize(button_Blue_Menu.getIntrinsicWidth()) - 10 - tw;
            		tY = normalSize((int)(button_Blue_Menu.getIntrinsicHeight()*0.68))+410;
            		canvas.drawText(mText, screenPos(tX), screenPos(tY), mTextPaint);
            	}

            	mTextPaintSmall.setColor(Color.WHITE);
                mTextPaintSmall.setShadowLayer(2,0,0,Color.WHITE);
    		}
        }
        
        /**
         * Updates frame timing, button delay and the victory sound timer.
         */
        private void updateSystem() {

            // compute how long it's been since the last frame 
        	mSystemTime = System.currentTimeMillis();
        	// While the clock is ahead of now (after doStart, unpause or a next-player resume),
        	// the frame counts as zero and mLastTime is kept, so the first real delta is measured
        	// from that future time. Example: resuming at 1000 sets 1100; a frame at 1050 gives 0,
        	// and one at 1120 gives 20 ms.
        	if (mLastTime > mSystemTime) {
        		mFrameMS = 0;
        		mFrameTime = 0;
        	} else {
        		mFrameMS = mSystemTime - mLastTime;
        		mFrameTime = mFrameMS/1000.0;
        		mLastTime = mSystemTime;

        		// Countdowns subtract the elapsed time and stop at zero rather than going
        		// negative.
        		if (mButtonDelay > mFrameMS) {
        			mButtonDelay -= mFrameMS;
        		} else {
        			mButtonDelay = 0;
        		}
        		// The victory sound plays once, when the 500 ms set by nextPlayer runs out; only
        		// frames in STATE_WIN count that time down.
        		if (mMode == STATE_WIN) {
        			if (mVictorySoundTime > 0) {
        				if (mVictorySoundTime > mFrameMS) {
        					mVictorySoundTime -= mFrameMS;
        				} else {
        					mVictorySoundTime=0;
                    		mSoundManager.playSound(SOUND_VICTORY, 1, 0, 1, 0, 5);
        				}
        			}
        		}
        	}
        }
        
        /**
         * Switches to the win or lose screen without changing mPlayer. A loss plays the game-over
         * sound at once, while a win schedules the victory sound. Both format the popup message at
         * the popup width minus 20 units, and formatText removes 20 more. Popup buttons ignore
         * taps for the first 1000 ms.
         */
        private void nextPlayer(int mode) {
            mButtonDelay=1000;
			if (mode == STATE_LOSE) {
				mSoundManager.playSound(SOUND_GAMEOVER, 1, 0, 1, 0, 5);
          		setState(STATE_LOSE);
          		formatText(String.valueOf(getResources().getText(R.string.message_losevampire)), 
                		(normalSize(mPopBlue.getIntrinsicWidth())-20),mTextPaintSmall);
			} else if (mode == STATE_WIN) {
                mVictorySoundTime = 500;
          		setState(STATE_WIN);
          		formatText(String.valueOf(getResources().getText(R.string.message_victory)), 
                		(normalSize(mPopRed.getIntrinsicWidth())-20),mTextPaintSmall);
           	}
        }
            
        /**
         * Selects the next girl and her message.
         * @return always false
         */
		private boolean nextGirl() {
			// Resets the visit: the girl becomes READY, the knock plays, the skip button is shown,
			// and the previous girl bitmap is recycled before a new one is decoded.
			Resources res = mViewContext.getResources();
			mGirlState = GIRLSTATE_READY;
        	mSoundManager.playSound(SOUND_KNOCK, 1, 0, 1, 0, 5);
        	mSkipFrame = 0;
        	// Load Girl
    		if (mGirlImage != null) {
    			mGirlImage.recycle();
    			mGirlImage = null;
    			System.gc();
    		}
    		//Select girl
    		mGirlIndex = 0;
    		// Takes talk strings in shuffled order and collects that string's girls that are still
    		// available; if there are none, it moves on to the next string. When the order runs
    		// out, newSortList reshuffles it and marks every girl available again. Every mTalkGirl
    		// row starts with a real index, so the next pass finds a candidate.
    		do {
	    		if (mSortIndex >= GIRLSTR_NUMOF) {
	    			newSortList();
	    		}
	    		mTalkStrIndex = mSortOrder[mSortIndex];
	    		mSortIndex++;
	    		for (int i=0; i<TALKGIRL_NUMOF; i++) {
	    			int girlNum = mTalkGirl[mTalkStrIndex][i];
	    			if (girlNum != -1) {
	    				if (mAvailGirl[girlNum]) {
	    					mGirlList[mGirlIndex++] = girlNum;	    					
	    				}
	    			}
	    		}
    		} while (mGirlIndex == 0);
    		
    		// mGirlIndex changes from a candidate count to the chosen girl's index. That girl is
    		// then marked used and cannot come back before the next reshuffle.
    		mGirlIndex = mGirlList[RandomX(mGirlIndex)];
    		mAvailGirl[mGirlIndex] = false;
    		mGirlImage = BitmapFactory.decodeResource(res, mGirlID[mGirlIndex]);	
            // Scales by canvas width over 320 and height over 477, then divides by density.
            // Example: a 640 by 954 canvas at density 2 gives both scales as 2, so an image 100
            // pixels wide becomes 200 and then 100.
            double xScale = mCanvasWidth/320.0;
            double yScale = mCanvasHeight/477.0;
            mGirlImage = Bitmap.createScaledBitmap(mGirlImage, 
            		(int)normalSize(mGirlImage.getWidth()*xScale), 
            		(int)normalSize(mGirlImage.getHeight()*yScale), true);
         	// Formats this girl's talk string to the sign's width, replacing any popup text left
         	// in mFormatTextArray.
         	formatText(mGirlStr[mTalkStrIndex],(normalSize(mSignImage.getWidth())),mTextPaint);
         	return false;
	    }
		            
        /**
         * Update Games Physics
         */
        private void updatePhysics() {
            // Do not update while the clock is ahead of real time
        	if ((mLastTime <= mSystemTime) && 
        		((mMode == STATE_RUNNING) || (mMode == STATE_WIN) || (mMode == STATE_LOSE))) {

            	mTimeAccum+=mFrameMS;
            	
            	if (mMode == STATE_RUNNING) {
            		// The skip countdown runs only in STATE_RUNNING. When it ends the skip button
            		// hides (-1), and nextGirl brings the next girl and shows the button again.
            		if (mSkipFrame == 1) {
            			if (mSkipTimer > mFrameMS) {
            				mSkipTimer -= mFrameMS;
            			} else {
            				mSkipFrame = -1;
            				mSkipTimer = 0;
            				nextGirl();
            			}
            		}
            	}


            	//Do door animation
            	switch (mDoorState) {
            	// The closed and open states only pin the frame; only the two moving states
            	// advance it.
            	case DOORSTATE_CLOSED:
            		mDoorFrame = -1;
            		break;
            	case DOORSTATE_OPEN:
            		mDoorFrame = ANIM_DOOR_NUMOF-1;
            		break;                	
            	case DOORSTATE_OPENING:
            		mDoorAccum += mFrameMS;
            		// Door frames step forward each time mDoorAccum exceeds 200 ms, which then counts
            		// again from 0. Past the last frame the door counts as fully open.
            		if (mDoorAccum > 200) {
            			mDoorFrame++;
            			mDoorAccum = 0;
            		}
            		// With ANIM_DOOR_NUMOF at 3, frames go 0, 1, 2, and the step to 3 is clamped
            		// back to 2 as the door becomes open, so opening from closed takes three steps
            		// of just over 200 ms each.
            		if (mDoorFrame > ANIM_DOOR_NUMOF-1) {
            			mDoorFrame = ANIM_DOOR_NUMOF-1;
            			mDoorState = DOORSTATE_OPEN;
            		}
            		break;
            	case DOORSTATE_CLOSING:
            		mDoorAccum += mFrameMS;
            		if (mDoorAccum > 200) {
            			mDoorFrame--;
            			mDoorAccum = 0;
            		}
            		// Closing ends at -1, meaning no overlay. The 500 ms delay makes the new
            		// girl's sign ignore taps at first, and a new girl is drawn only while the
            		// game is running.
            		if (mDoorFrame < 0) {
            			mDoorFrame = -1;
            			mDoorState = DOORSTATE_CLOSED;
            			mButtonDelay = 500;
            			if (mMode == STATE_RUNNING) {
                     		nextGirl();
            			}
            		}
            		break;
            	}

				//Girl display
                if ((mGirlState == GIRLSTATE_SHOW) && (mDoorState == DOORSTATE_OPEN)) {
                	if (mGirlTimer > mFrameMS) {
                		mGirlTimer -= mFrameMS;
                	} else {
                		mGirlTimer = 0;
                		mGirlState = GIRLSTATE_NEXT;
                	}
     			}


    			//Check for win or loss
                if (mMode == STATE_RUNNING) {
                	// Win and loss are checked only with the door fully open, so the girl is on
                	// view when the popup appears. The checks repeat each frame until nextPlayer
                	// leaves STATE_RUNNING.
                	if (mDoorState == DOORSTATE_OPEN) {
                		if (mScore[mPlayer] >= 100) {
                			nextPlayer(STATE_WIN);
                		} else if (mScore[mPlayer] <= 0) {
                			nextPlayer(STATE_LOSE);
                		}
                	}
                }
            }
        }
    }

    // ******************************************************************
    // Static Variables
    // ******************************************************************

     
    // Game States
    public static final int STATE_LOSE = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_RUNNING = 4;
    public static final int STATE_WIN = 5;
    public static final int STATE_QUIT = 6;
    public static final int STATE_UNLOCK = 7;
    /**
     * STATE_NEXTPLAYER holds play between turns until that screen's BUTTON_NEXT is pressed.
     */
    public static final int STATE_NEXTPLAYER = 8;
    
    //Game Buttons
    public static final int BUTTON_PLAY					= 0;
    public static final int BUTTON_MALE					= 1;
    public static final int BUTTON_FEMALE				= 2;
    public static final int BUTTON_NEXT					= 3;
    public static final int BUTTON_MENU					= 4;
    public static final int BUTTON_REPLAY				= 5;
    public static final int BUTTON_EASY					= 6;
    public static final int BUTTON_NORMAL				= 7;
    public static final int BUTTON_HARD					= 8;
    public static final int BUTTON_INSANE				= 9;
    public static final int BUTTON_PLAYER1				= 10;
    public static final int BUTTON_PLAYER2				= 11;
    public static final int BUTTON_PLAYER3				= 12;
    public static final int BUTTON_PLAYER4				= 13;
    public static final int BUTTON_MODE_TIME			= 14;
    public static final int BUTTON_MODE_COUNT			= 15;
    /**
     * Buttons of the running screen; the lower values belong to the menu and the popups. A value
     * only has to differ from the others in the same screen's button list.
     */
    public static final int BUTTON_OPENDOOR             = 16;
    public static final int BUTTON_SKIPDOOR             = 17;
    public static final int BUTTON_CLOSEDOOR            = 18;

    //Door State
    public static final int DOORSTATE_CLOSED			= 0;
    /**
     * The door moves from CLOSED to OPENING to OPEN to CLOSING and back. Touches start the opening
     * and the closing, and updatePhysics finishes each move.
     */
    public static final int DOORSTATE_OPENING			= 1;
    public static final int DOORSTATE_OPEN				= 2;
    public static final int DOORSTATE_CLOSING			= 3;

    //Girl States
    public static final int GIRLSTATE_WAIT              = 0;
    /**
     * A girl goes from READY (sign with an open button) to SHOW (door opening, look timer) to NEXT
     * (close button), and nextGirl sets READY again after the door closes. A skip goes from READY
     * to WAIT until nextGirl runs.
     */
    public static final int GIRLSTATE_READY             = 1;
    public static final int GIRLSTATE_SHOW              = 2;
    public static final int GIRLSTATE_NEXT              = 3;
    
    //Difficulty Modes
    public static final int DIFFICULTY_EASY				= 0;
    public static final int DIFFICULTY_MEDIUM			= 1;
    public static final int DIFFICULTY_HARD				= 2;
    public static final int DIFFICULTY_INSANE			= 3;

    private static final int PLAYMODE_COUNT              = 0;
    private static final int PLAYMODE_TIME               = 1;

    // AUDIO Sounds
    public static final int SOUND_NONE				=0;
    public static final int SOUND_VICTORY			=1;
    public static final int SOUND_GAMEOVER			=2;
    /**
     * The three whistles must stay consecutive, because opening the door plays r + SOUND_WHISTLE_1
     * for r of 0 to 2.
     */
    public static final int SOUND_WHISTLE_1			=3;
    public static final int SOUND_WHISTLE_2			=4;
    public static final int SOUND_WHISTLE_3			=5;
    public static final int SOUND_DUD               =6;
    public static final int SOUND_KNOCK             =7;
    public static final int SOUND_OPEN	            =8;
    public static final int SOUND_CLOSE	            =9;
  
    /**
     * Size of the per-player arrays; the menu buttons set mNumPlayers to at most 4, matching it.
     */
    private static final int MAX_PLAYERS         = 4;
    
    /**
     * GIRL_NUMOF sizes mGirlID and mAvailGirl and bounds every index in mTalkGirl. GIRLSTR_NUMOF
     * is the number of talk strings and of mTalkGirl rows, and TALKGIRL_NUMOF is the row width and
     * the size of mGirlList.
     */
    public static final int GIRL_NUMOF          = 62;
    public static final int GIRLSTR_NUMOF       = 59;
    public static final int TALKGIRL_NUMOF      = 7;
    
    /**
     * Must match the number of door bitmaps InitGame loads, since the door animation steps through
     * that many frames.
     */
    private static final int ANIM_DOOR_NUMOF = 3;
    
    // Bundle keys
    private static final String KEY_DIFFICULTY = "mDifficulty";
    /**
     * Keys that saveState and restoreState share; renaming one loses any value saved under the old
     * name.
     */
    private static final String KEY_HIGHSCORE	= "mBestScore";

    // *******************************************************************
    // Internal variables
    // *******************************************************************
    private SurfaceHolder mSurfaceHolder;
    private Handler mHandler;
    private Context mContext;
    private TextView mStatusText;
    private CanvasThread thread = null;
    public long mBestScore=0;
    public int mDifficulty = DIFFICULTY_MEDIUM;
    private int mPlayMode = PLAYMODE_COUNT;
    private int mNumPlayers = 1;
    private int mPlayer = 0;
    /**
     * Meter value per player, kept between 0 and 100 by the scoring clamps.
     */
    private long mScore[] = new long[MAX_PLAYERS];
    private long mCountRemaining[] = new long[MAX_PLAYERS];
    private Bitmap mBackgroundImage;	
    private Bitmap mSplashImage;	
    /**
     * Time of the last counted frame in ms; it may be set ahead of now to hold frame time at zero.
     */
    private long mLastTime;
       
    private int mThiefStreak=0;
    private boolean mHighDisplayFlag = false;

 	public long mWindowTimer = 0;
	public long mTimeAccum = 0;
    private Context mViewContext;      // the outer context
    
    public SoundManager mSoundManager = null;
    
    public String mUnlockTitle=null, mUnlockMessage=null;
 
	// *******************************************************************
	// Local Constants
	// *******************************************************************
    //Float Text States
    public static final int  FLOATTEXT_ACTIVE		    = 1;
    public static final int  FLOATTEXT_INACTIVE		    = 0;
    
    //Skip Door Vars
    private long mSkipTimer = 0;
    /**
     * -1 hides the skip button, 0 shows the pressable one, and 1 shows the pressed picture during
     * the 1000 ms skip wait.
     */
    private int mSkipFrame = -1;    

     public long mVictorySoundTime = 0;
     
    public int mLastGasp=-1;
    
    public Bitmap mMeterImage[] = null;
    
    // Girl ID Array
    public int[] mGirlID;
    private Bitmap mGirlImage;
    /**
     * True while a girl may still be picked; nextGirl clears an entry and newSortList sets them
     * all again.
     */
    public boolean mAvailGirl[] = new boolean[GIRL_NUMOF];
    /**
     * Holds a candidate count first and then the chosen girl's index inside nextGirl; the
     * open-door scoring reads the chosen index.
     */
    private int mGirlIndex=0;
	private long mGirlTimer=0;
	private int mGirlState=GIRLSTATE_WAIT;
	private String[] mGirlStr=null;
	// Candidate girls for the current talk string
	private int mGirlList[] = new int[TALKGIRL_NUMOF];
	
	// Girls that can appear with each talk string (-1 = unused slot)
	public int mTalkStrIndex = 0;
	/**
	 * Rows are talk string indices taken from mSortOrder, so there must be GIRLSTR_NUMOF (59) of
	 * them. Each of the 7 columns holds an index into mGirlID below GIRL_NUMOF, and every row
	 * starts with a real index, which nextGirl needs so its search ends after a reshuffle.
	 */
	public int[][] mTalkGirl =     
	{{51,54,-1,-1,-1,-1,-1},{60,20,15,16,37,-1,-1},{29,30,-1,-1,-1,-1,-1},{54,14,19,45,26,-1,-1},{30,57,-1,-1,-1,-1,-1}
	,{50,55,-1,-1,-1,-1,-1},{45,27,19,33,-1,-1,-1},{25,52,61,-1,-1,-1,-1},{54,59,-1,-1,-1,-1,-1},{34,6,0,-1,-1,-1,-1}
	,{9,0,33,21,4,-1,-1},{59,-1,-1,-1,-1,-1,-1},{19,33,14,2,36,8,46},{33,39,51,-1,-1,-1,-1},{31,27,32,0,13,7,12},
	{51,25,52,39,-1,-1,-1},{48,53,22,23,-1,-1,-1},{10,3,24,18,42,43,-1},{58,50,55,-1,-1,-1,-1},{55,44,5,-1,-1,-1,-1},
	{45,38,28,31,7,28,-1},{57,34,40,35,56,-1,-1},{52,34,6,61,58,-1,-1},{47,59,-1,-1,-1,-1,-1},{41,3,32,18,29,-1,-1},
	{55,40,35,14,9,45,-1},{51,25,1,42,24,44,15},{22,23,53,39,48,-1,-1},{3,32,41,8,49,-1,-1},{27,17,51,-1,-1,-1,-1},
	{15,16,20,60,-1,-1,-1},{47,-1,-1,-1,-1,-1,-1},{17,21,33,35,-1,-1,-1},{4,31,2,11,-1,-1,-1},{47,49,61,55,50,-1,-1},
	{37,13,44,25,26,34,7},{25,12,6,8,36,19,43},{36,8,45,1,7,46,59},{10,13,43,26,38,9,-1},{12,42,38,30,15,43,34},
	{18,27,42,12,13,24,26},{37,4,36,44,17,19,58},{56,28,14,2,46,5,11},{59,52,54,51,49,55,61},{22,23,53,48,-1,-1,-1},
	{60,49,55,57,61,47,54},{7,43,38,2,-1,-1,-1},{14,40,11,51,56,-1,-1},{52,56,59,54,51,-1,-1},{4,10,9,19,33,12,21},
	{2,7,31,11,14,46,45},{56,32,0,27,-1,-1,-1},{29,6,15,16,5,20,-1},{20,30,15,25,24,-1,-1},{10,4,27,36,17,12,-1},
	{10,11,12,13,14,59,-1},{46,47,-1,-1,-1,-1,-1},{27,49,42,24,44,1,5},{61,57,52,15,16,7,55}
	};
    
	// Sort Arrays
    public int mSortIndex = 0;
    /**
     * A permutation of talk string indices built by newSortList. mSortIndex is the next position
     * to read, and reaching GIRLSTR_NUMOF triggers a reshuffle.
     */
    public int[] mSortOrder = new int[GIRLSTR_NUMOF];
    public boolean[] mAvailStr = new boolean[GIRLSTR_NUMOF];
    

    //Door animation
    private int mDoorFrame=-1;
	/**
	 * Milliseconds since the last door frame step.
	 */
	private long mDoorAccum=0;
	private int mDoorState=DOORSTATE_CLOSED;
	private Bitmap mDoorImage[];
    //Girl image transform
    private Matrix mat;
    
    //Formatted text lines
    private ArrayList mFormatTextArray=null;
	
	//Sign Image
    private Bitmap mSignImage;
	
    //Button Images
    private Drawable button_Play;
    private Drawable mPopRed;
    private Drawable button_Red_Replay;
    private Drawable button_Red_Menu;
    private Drawable mPopBlue;
    private Drawable button_Blue_Replay;
    private Drawable button_Blue_Menu;
    /**
     * Index 0 is the normal skip button and index 1 its pressed look; mSkipFrame selects between
     * them.
     */
    private Drawable[] button_Skip;
    
	//Low-Level Animation
	public double avatarX=0, avatarY=0, avatarZ=100;
	float avatarScale=1.0f;
	int avatarFrame=0, avatarFrameAccum=0;


    //Animation Vars
    public int   mAnimFrameTimer = 150;

    public int mHitHoldTime = 1000;
    public boolean mHitFlag=false;
    
    /**
     * Both start at 1 until setSurfaceSize reports the real size.
     */
    private int mCanvasHeight = 1; 
    private int mCanvasWidth = 1;
    
    // *******************************************************************
    // UI Modes 
    // *******************************************************************
    public int mMode = STATE_READY;

    // defines if the run is active
    private boolean mRun = false;
    
    // Screen density
    public double surfaceDensity=1; 
         
    // *******************************************************************
    // Timing Variables 
    // *******************************************************************
    public long  mSystemTime = 0;
    public long  mFrameMS = 0;
    public double mFrameTime = 0;
    
    // *******************************************************************
    // Paints 
    // *******************************************************************
    public Paint mTextPaint=null;
    public Paint mTextPaintSmall=null;
    public Paint mTextPaintMenu=null;
    public Paint mVampPaint=null;
 
	// *******************************************************************
	// Level/Play Variables (across episodes)
	// *******************************************************************
	private int  mPlayLevel = 0;
	private double groundScale = 1.0;
	private int groundY = 460;
		
	//Music Loop Variables
	public boolean mMusicLoopFlag = false;
	public int mMusicLoopID = 0;
	public long mMusicWait = 500;
	
	//Sound Variables
	public int mLastSound = -1;
	    
    // *******************************************************************
    // Collections & Buttons
    // *******************************************************************
    GameButton  mButtonArray = null;
    /**
     * Milliseconds during which taps on the running screen and on the popups are ignored;
     * updateSystem counts it down.
     */
    public long mButtonDelay = 0;
    
    // Touch Events
    ArrayList mTouchEventArray = new ArrayList(); 
 
    // FloatingText
    public FloatText mFloatTextArray=null;
   
    
    // Vibrator 
    public android.os.Vibrator mVibrator;
    
    /**
     * A node in a singly linked list of text that drifts and expires; doStart clears the list
     * head.
     */
    public class FloatText {
        int state=FLOATTEXT_ACTIVE;
        String msg;
        double x,y; 
        long time;
        double speedX, speedY;
        FloatText nextText;
        
        public FloatText(String textMsg, double mX, double mY, long timeVal, double spdX, double spdY, 
        		FloatText next) {
        	msg = textMsg;
        	x = mX;
        	y = mY;
        	time = timeVal;
        	speedX = spdX;
        	speedY = spdY;
        	nextText = next;	
        }
        
        /**
         * time counts down by frameMS and the text turns inactive at 0, while the position moves
         * by speed units per second. Example: a speedY of -50 over a 20 ms frame moves y by -1.
         */
        public void update(long frameMS) {
            if (time > frameMS) {
            	time -= frameMS;
            } else {
            	time = 0;
            	state = FLOATTEXT_INACTIVE;
            }
            
            x += (speedX*frameMS)/1000.0;
            y += (speedY*frameMS)/1000.0;
            
        }
    }
	
    /**
     * A node in the button list that doDraw rebuilds each frame. x, y, w and h are in screen
     * pixels, so touch coordinates are compared with them directly.
     */
    public class GameButton {
    	int v, x, y, w, h, state;
    	GameButton nextButton;
    	
    	public GameButton(int bVal, int bX, int bY, int bW, int bH, GameButton nextB) {
    		v = bVal;
    		x = bX;
    		y = bY;
    		w = bW;
    		h = bH;
    		state = 0;
    		nextButton = nextB;
    	}
    	
    	public boolean isHit(double tX, double tY) {
            // Half-open rectangle: with x at 100 and w at 50, a touch at 149.9 hits and one at 150
            // misses, so adjacent buttons never both claim an edge.
            return (((tX >= x) && (tX < x+w) && (tY >= y) && (tY < y+h)));
    	}
    }
 

    /**
     * A touch position held in mTouchEventArray between doTouchEvent and the game thread's
     * processTouchEvents.
     */
    public class TouchEvent {
        float tX, tY;
        
        public TouchEvent(float x, float y) {
        	tX = x;
        	tY = y;
        }
    }

    /**
     * Converts density-independent units to pixels.
     */
    public double screenPos(double x) {
    	return (x * surfaceDensity);
    }

    public float screenPos(float x) {
    	return (float)(x * surfaceDensity);
    }

    /**
     * Truncates: at density 1.5, 233 gives 349 (from 349.5).
     */
    public int screenPos(int x) {
    	return (int)(x * surfaceDensity);
    }

    public double normalSize(double size) {
    	return size/surfaceDensity;
    }

    public float normalSize(float size) {
    	return (float)(size/surfaceDensity);
    }

    /**
     * The inverse of screenPos, also truncating: at density 1.5, a width of 100 pixels becomes 66.
     */
    public int normalSize(int size) {
    	return (int)(size/surfaceDensity);
    }

    public int RandomX(int r) {
        // Returns 0 to r-1 because Math.random stays below 1; RandomX(3) gives 0, 1 or 2, and an r
        // of 0 always gives 0.
        return (int)(Math.random()*(r));
    }
    
    // Game Initialization
    public void InitGame(Context context) {
        // Loads the bitmaps and drawables at their decoded size and creates the paints and the
        // list of formatted lines. setSurfaceSize later scales the backgrounds and door frames to
        // the canvas, and nextGirl decodes each girl image only when she is picked, from mGirlID.
        Resources res = context.getResources();

        //Dump Memory before loading
        Log.w("INITGAME","Loading Game Resources...");
        System.gc();
        
 		//Initialization
        mat = new Matrix();
        // Must exist before any formatText call; nextGirl and nextPlayer clear and refill it.
        mFormatTextArray  = new ArrayList();
        
        mButtonArray = null;
        
    	// Text Paint
    	mTextPaint = new Paint();
    	mTextPaint.setColor(Color.WHITE);
    	mTextPaint.setAntiAlias(true);
    	mTextPaint.setDither(true);
    	mTextPaint.setTextSize((int)(27*surfaceDensity));
    	mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	mTextPaint.setStrokeWidth(1);
     	
    	// Menu Text Paint
    	mTextPaintMenu = new Paint();
    	mTextPaintMenu.setColor(Color.WHITE);
    	mTextPaintMenu.setAntiAlias(true);
    	mTextPaintMenu.setDither(true);
    	mTextPaintMenu.setTextSize((int)(28*surfaceDensity));
    	mTextPaintMenu.setStyle(Paint.Style.FILL_AND_STROKE);
    	mTextPaintMenu.setStrokeWidth(2);
        mTextPaintMenu.setShadowLayer(2,0,0,0xA0000000);                    	

    	// Small Text Paint
    	mTextPaintSmall = new Paint();
    	mTextPaintSmall.setColor(Color.WHITE);
    	mTextPaintSmall.setAntiAlias(true);
    	mTextPaintSmall.setDither(true);
    	mTextPaintSmall.setTextSize((int)(17*surfaceDensity));
    	mTextPaintSmall.setStyle(Paint.Style.FILL_AND_STROKE);
    	mTextPaintSmall.setStrokeWidth(1);
     	
        //Background
        mSplashImage = BitmapFactory.decodeResource(res, R.drawable.splash);		
        mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.door_closed);		
        
        // Door Animation  
        mDoorImage = new Bitmap[ANIM_DOOR_NUMOF];
        // Door frames in animation order: index 0 is drawn first when the door opens and last when
        // it closes.
        mDoorImage[0] = BitmapFactory.decodeResource(res, R.drawable.door7);		
        mDoorImage[1] = BitmapFactory.decodeResource(res, R.drawable.door10);		
        mDoorImage[2] = BitmapFactory.decodeResource(res, R.drawable.door12);		
        
        //Sign Image
        mSignImage = BitmapFactory.decodeResource(res, R.drawable.sign);	
        
        //Girl Images
        mGirlID = new int[GIRL_NUMOF]; 
        // A girl's position in mGirlID is the index used by mTalkGirl, mAvailGirl and the
        // unwanted-girl threshold in the open-door code, so entries must keep this order.
        mGirlID[0] = R.drawable.anime;
        mGirlID[1] = R.drawable.attitude;
        mGirlID[2] = R.drawable.bend;
        mGirlID[3] = R.drawable.bikini;
        mGirlID[4] = R.drawable.blackback;
        mGirlID[5] = R.drawable.blackdress;
        mGirlID[6] = R.drawable.blacklegs;
        mGirlID[7] = R.drawable.blacknetting;
        mGirlID[8] = R.drawable.blond;
        mGirlID[9] = R.drawable.blondshort;
        mGirlID[10] = R.drawable.blueblanket;
        mGirlID[11] = R.drawable.bluecasual;
        mGirlID[12] = R.drawable.blueribbon;
        mGirlID[13] = R.drawable.blueseethrough;
        mGirlID[14] = R.drawable.cutedress;
        mGirlID[15] = R.drawable.devilleather;
        mGirlID[16] = R.drawable.deviltail;
        mGirlID[17] = R.drawable.ditz;
        mGirlID[18] = R.drawable.hat;
        mGirlID[19] = R.drawable.heelup;
        mGirlID[20] = R.drawable.hotwitch;
        mGirlID[21] = R.drawable.jeans;
        mGirlID[22] = R.drawable.maidclevage;
        mGirlID[23] = R.drawable.maidduster;
        mGirlID[24] = R.drawable.nudetorso;
        mGirlID[25] = R.drawable.opencoat;
        mGirlID[26] = R.drawable.pink;
        mGirlID[27] = R.drawable.pinklean;
        mGirlID[28] = R.drawable.pinkpose;
        mGirlID[29] = R.drawable.presents;
        mGirlID[30] = R.drawable.punk;
        mGirlID[31] = R.drawable.reddress;
        mGirlID[32] = R.drawable.redhair;
        mGirlID[33] = R.drawable.redruffles;
        mGirlID[34] = R.drawable.redskirt;
        mGirlID[35] = R.drawable.schoolgirl;
        mGirlID[36] = R.drawable.sexyleather;
        mGirlID[37] = R.drawable.shopper;
        mGirlID[38] = R.drawable.smallshirt;
        mGirlID[39] = R.drawable.stethoscope;
        mGirlID[40] = R.drawable.studentturn;
        mGirlID[41] = R.drawable.sunhat;
        mGirlID[42] = R.drawable.thong;
        mGirlID[43] = R.drawable.tightpants;
        mGirlID[44] = R.drawable.tophat;
        mGirlID[45] = R.drawable.whiteshorts;
        mGirlID[46] = R.drawable.yellow;
        mGirlID[47] = R.drawable.chicken;
        mGirlID[48] = R.drawable.cleaningwoman;
        mGirlID[49] = R.drawable.crotchguy;
        mGirlID[50] = R.drawable.fistshake;
        mGirlID[51] = R.drawable.holler;
        mGirlID[52] = R.drawable.knife;
        mGirlID[53] = R.drawable.maidcurlers;
        mGirlID[54] = R.drawable.mandress;
        mGirlID[55] = R.drawable.motherlaw;
        mGirlID[56] = R.drawable.nerd;
        mGirlID[57] = R.drawable.nun;
        mGirlID[58] = R.drawable.talk;
        mGirlID[59] = R.drawable.uglynails;
        mGirlID[60] = R.drawable.uglywitch;
        mGirlID[61] = R.drawable.yell;
        
        // Text Strings
        mGirlStr = new String[GIRLSTR_NUMOF];
        // The resource array replaces the one allocated just above and needs at least
        // GIRLSTR_NUMOF entries, because mTalkStrIndex can reach 58.
        mGirlStr = res.getStringArray(R.array.girltext);
        
        //Meter Images
        mMeterImage = new Bitmap[3];
        // Index 0 is the meter frame, 1 the bar image cut to the score, and 2 the scan line drawn
        // at the top of the bar.
        mMeterImage[0] = BitmapFactory.decodeResource(res, R.drawable.meter);	
        mMeterImage[1] = BitmapFactory.decodeResource(res, R.drawable.meter_bars);	
        mMeterImage[2] = BitmapFactory.decodeResource(res, R.drawable.meterline);	
    	
    	// Popups & Buttons
        mPopRed = context.getResources().getDrawable(R.drawable.popup_red);
        button_Play = context.getResources().getDrawable(R.drawable.button_play);
        button_Red_Replay = context.getResources().getDrawable(R.drawable.button_play_red);
        button_Red_Menu = context.getResources().getDrawable(R.drawable.button_menu_red);
        mPopBlue = context.getResources().getDrawable(R.drawable.popup_blue);
        button_Blue_Replay = context.getResources().getDrawable(R.drawable.button_play_blue);
        button_Blue_Menu = context.getResources().getDrawable(R.drawable.button_menu_blue);
        
        button_Skip = new Drawable[2];
        button_Skip[0] = context.getResources().getDrawable(R.drawable.button_skip);
        button_Skip[1] = context.getResources().getDrawable(R.drawable.button_skip_down);
        
       }
    
    /** 
     * Releases the game resources.
     */ 

    public void DestroyGame() {
        // Recycles the bitmaps and drops the references. The game thread must be stopped first,
        // because doDraw would otherwise draw recycled bitmaps.
        Log.w("DESTORYGAME","Releasing Game Resources...");
        
        mat = null;
        mFormatTextArray = null;
        
 		//Initialization
        mButtonArray = null;
   	  
    	// Text Paint
    	mTextPaint = null;
    	mTextPaintMenu = null;
	  	mTextPaintSmall = null;
     	
        //Background
    	mSplashImage.recycle();
    	mSplashImage = null;
    	mBackgroundImage.recycle();
    	mBackgroundImage = null;
    	
        // Girl Image
        if (mGirlImage != null) {
        	mGirlImage.recycle();
        }
        mGirlImage = null;
        
        // Door Animation
        for (int i=0; i<ANIM_DOOR_NUMOF; i++) {
    		mDoorImage[i].recycle();
        }
        mDoorImage = null;
        
        //Sign Image
        mSignImage.recycle();
        mSignImage = null;
        
        // Text Strings
        mGirlStr = null;
        mTalkGirl = null;

        // Meter
        mMeterImage[0].recycle();
        mMeterImage[1].recycle();
        mMeterImage[2].recycle();
        mMeterImage = null;
                
    	//Buttons
        button_Play = null;
        mPopRed = null;
        button_Red_Replay = null;
        button_Red_Menu = null;
        mPopBlue = null;
        button_Blue_Replay = null;
        button_Blue_Menu = null;
        for (int i=0; i<2; i++) {
            button_Skip[i] = null;
        }
        button_Skip = null;

        System.gc();
    }

    /** 
     * Initializes the sort list.
     */ 
	public void newSortList() {
		// Marks every girl available and builds a shuffled order of all talk strings. Each slot
		// takes a random index and, if that index is taken, steps forward to the next free one,
		// wrapping from 58 to 0. Every index appears exactly once, because a free one remains for
		// as long as slots are left.
		int i, r;
		 for (i = 0; i < GIRL_NUMOF; i++) {
			 mAvailGirl[i] = true;
		 }
		 
		// Scramble string order
		mSortIndex = 0;
     	for( i = 0; i < GIRLSTR_NUMOF; i++ ) {
    		mAvailStr[i] = true;
    	}
    	for( i = 0; i < GIRLSTR_NUMOF; i++ ) {
    		// Select free String
    		r=RandomX(GIRLSTR_NUMOF);      		
    		while (!mAvailStr[r]) {
    			r=(r+1)%GIRLSTR_NUMOF;
    		}
    		mAvailStr[r] = false;
    		mSortOrder[i] = r;
    	}
	}	

    /** 
     * Prepares a new game round.
     */

    public void loadGameLevel(int level) {
    	// Clears the buttons and reshuffles the talk strings and girl availability, so each new
    	// game starts with every girl available.
    	mSortIndex = 0;
    	
    	mButtonArray = null;
        System.gc();

    	newSortList();
  } 
    
    /** 
     * Drops the data of the current round.
     */ 
	public void resetLevel() {      
		//Drop current level data
		mButtonArray = null;
		System.gc();
	}
		
    
    /** 
     * Initializes the sounds used in the game. 
     */ 

	public void Audio_Init(Context context) {
        // Registers each sound under its SOUND_* constant, which the playSound calls then use as
        // the id; SOUND_NONE gets no sound. MAX_STREAMS of 8 is passed to initManager.
        int MAX_STREAMS=8;
        
        //Init SoundManger
        mSoundManager = SoundManager.getInstance();
        mSoundManager.initManager(context,MAX_STREAMS);
	    
        Log.w("AUDIO_INIT","SOUNDMANGER STARTED");
        //Load SoundList
        mSoundManager.loadSound(SOUND_GAMEOVER, R.raw.lose);
        mSoundManager.loadSound(SOUND_VICTORY, R.raw.win);
        mSoundManager.loadSound(SOUND_WHISTLE_1, R.raw.whistle);
        mSoundManager.loadSound(SOUND_WHISTLE_2, R.raw.whistle1);
        mSoundManager.loadSound(SOUND_WHISTLE_3, R.raw.whistle2);
        mSoundManager.loadSound(SOUND_DUD, R.raw.dud);
        mSoundManager.loadSound(SOUND_KNOCK, R.raw.knock);
        mSoundManager.loadSound(SOUND_OPEN, R.raw.door_open);
        mSoundManager.loadSound(SOUND_CLOSE, R.raw.door_close);
  } 

	public void Audio_Destroy() {
        // Does nothing if Audio_Init never ran.
        if (mSoundManager != null) {
        	mSoundManager.cleanup();
        }
  } 
	/**
	 * Initialize the thread based on the new context.
	 * @param context
	 */
    public void createThread(Context context) {
    	// get handle to the CanvasView's SurfaceHolder
                SurfaceHolder holder = getHolder();
                
                // create thread only; it's started in surfaceCreated()
                thread = new CanvasThread(holder, context, new Handler() {
                    // Every message is ignored.
                    @Override
                    public void handleMessage(Message m) {
                    	// messages are ignored
                    }
                });
    }
    
    /**
     * Fetches the animation thread corresponding to this CanvasView.
     * 
     * @return the animation thread
     */
    public CanvasThread getThread() {
        // Null after surfaceDestroyed until createThread runs again.
        return thread;
    }
    // *******************************************************************
    // Constructors
    // *******************************************************************
    public CanvasView(Context context, AttributeSet attrs) {
        // Order matters: the touch queue and surface callback are set up, then InitGame loads
        // resources before createThread builds the thread, which surfaceCreated starts later.
        super(context, attrs);      
        Log.w("CANVASVIEW CONSTRUCTOR","CanvasView Constructor");
        
        //My extensions
        mViewContext = context;
        mTouchEventArray = new ArrayList();

		// register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        //Setup vibrator
        mVibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        Log.w("CANVASVIEW CONSTRUCTOR","InitGame");
        InitGame(context);
        Log.w("CANVASVIEW CONSTRUCTOR","call new CanvasThread");
        createThread(context);
        
        setFocusable(true); // make sure we get key events
    }
    
    /**
     * Standard override to get key-press events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Without a thread the key is reported as unhandled.
        return thread != null ? thread.doKeyDown(keyCode, msg) : false;
    }

    /**
     * Standard override to get key-press events.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return thread != null ? thread.doKeyUp(keyCode, msg) : false;
    }

    /**
     * Standard window-focus override. Notice focus lost so we can pause on
     * focus lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	// Losing focus pauses only a running game, since pause checks for that. Regaining focus
    	// resumes only from STATE_PAUSE, so the menu and the popups stay as they were.
    	if (!hasWindowFocus) {
    		Log.w("CANVASVIEW::onWindowFocusChanged","LOST FOCUS call thread.pause");
    		if ((mMode != STATE_PAUSE) && (thread != null)) 
    			thread.pause();
    	} else {
    		Log.w("CANVASVIEW::onWindowFocusChanged","HAVE FOCUS)");
    		if ((mMode == STATE_PAUSE) && (thread != null)) 
    			thread.unpause();
         }
     }

    /**
     * Installs a pointer to the text view used for messages.
     */
    public void setTextView(TextView textView) {
        mStatusText = textView;
    }

    /** Callback invoked when the surface dimensions change. */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.w("CANVASVIEW::surfaceChanged","call thread.setSurfaceSize("+String.valueOf(width)+","+String.valueOf(height)+")");
        // Forwards the new size, which rescales the backgrounds and door frames under the frame
        // lock.
        if (thread != null) {
        	thread.setSurfaceSize(width, height);
        }
    }

    /**
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        Log.w("CANVASVIEW::surfaceCreated","call thread.setRunning(true)");
    	// A Java Thread can be started only once, so after surfaceDestroyed clears this one,
    	// createThread must build a new thread before the next surfaceCreated.
    	if (thread != null) {
    		thread.setRunning(true);
    		thread.start();
    	}
    }

    /**
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop, then waits for run to return, retrying if interrupted, so no frame
        // touches the surface after this method returns.
        boolean retry = true;

    	Log.w("CANVASVIEW::surfaceDestroyed","TERMINATE THREAD");
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return
    	thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // Clearing the finished thread lets getThread and the key and focus handlers see that none
        // is running.
        thread = null;
    }
}
