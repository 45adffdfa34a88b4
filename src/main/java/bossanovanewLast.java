/*
 * Draws two ribbons, red and yellow, that chase points jittering near the screen centre. A depth
 * value h, computed from an FFT of the line input, pushes those points toward the viewer. A beat
 * detector is fed both the playing file's mix (in draw) and the line input's buffers (through
 * BeatListener). Both callers lock the same BeatDetect object. Each frame's h also sets the frame
 * rate and whether the background is cleared.
 */
import ddf.minim.AudioInput;
import ddf.minim.AudioListener;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import processing.core.PApplet;

public class bossanovanewLast extends PApplet {

	 // number of squares in strip

	 int count = 30;  
	 int countbis = 30;

	 float Width= 30;
	 float Widthbis= 15;

	 /**
	  * Each index is one joint of the first ribbon. The three arrays run in parallel and persist
	  * between frames, so motion carries over.
	  */
	 Point3f [] pos = new Point3f [count];
	 Vector3f[] vel = new Vector3f[count];
	 Vector3f[] acl = new Vector3f[count];

	 Point3f [] posbis = new Point3f [countbis];
	 Vector3f[] velbis = new Vector3f[countbis];
	 Vector3f[] aclbis = new Vector3f[countbis];

	 Point3f anchor, anchorbis;

	 Minim minim;
	 AudioInput in;
	 AudioPlayer player;
	 FFT fft;
	 FFT fftLin;

	 /**
	  * highest only ever grows, so later frames are scaled against the loudest sum seen so far.
	  */
	 int highest = 0;
	 int h = 0;
	 int amp = 0;
	 int fact=5;

	 BeatDetect beat;
	 BeatListener bl;

	 float kickSize, snareSize, hatSize;  // modidier la taille des cercles
	 float amplitude;
	 
	 boolean tempo=false;

	 public void settings() {
		 size(1024, 768, OPENGL);
		 smooth(4);
	 }

	 public void setup() {
		// les boules pour le premier

		 for (int i = 0; i < count; i++) {
			 pos[i] = new Point3f();
			 vel[i] = new Vector3f();
			 acl[i] = new Vector3f();
		 }

		 //les boules pour le deuxieme

		 for (int i = 0; i < countbis; i++) {
			 posbis[i] = new Point3f();
			 velbis[i] = new Vector3f();
			 aclbis[i] = new Vector3f();
		 }


		 minim = new Minim(this);            
		 in = minim.getLineIn(Minim.STEREO, 2048, 44100);	
		 player = minim.loadFile("ipanema.mp3",2048);
		 player.play();									 
		 fft = new FFT(in.mix.size(),  44100);	
		 fftLin = new FFT( in.mix.size(), 44100);
		 fftLin.linAverages(128);
		 beat = new BeatDetect();
		 bl = new BeatListener(beat, in);
		 

		 // these values indicate the size of the circles 
		 
		 
		 snareSize = 60;
		 kickSize =60;
		 hatSize =  60;
		 beat.setSensitivity(300);

	 }

	 public void clearBackground(){
		 ambientLight(255, 255, 220);
		 background(14,88,4);
		 noStroke();
		 fill(0,0,0,60-h);
		 rectMode(CENTER);
		 pushMatrix();
		 translate(0,0,-1000);
		 rect(0,0,width*10,height*10);
		 popMatrix();
	 }


	 public void draw() {
		 
		 // This uses h from the previous frame, so loud passages skip clearing and leave trails.
		 if (h < 5){
			 clearBackground();
		 }

		 // The lock is shared with BeatListener, which calls detect from the audio thread.
		 synchronized (beat) {
			 beat.detect(player.mix);        

			 if (beat.isOnset()) {
				 tempo=true;
				 // Doubling happens before frameRate, so an onset speeds up this frame only; the
				 // loop below then overwrites h.
				 h*=2;
			 }else{
				 tempo=false;
			 }
		 }

		 fft.forward(in.left);

		 // la cadence suit l'intensite de la musique
		 frameRate(20 + h);

		 // calcule l'intensite h a partir du spectre
		 for(int i = 0; i < width; i++){
			 float f = 0;
			 for ( int j = 0; j < fftLin.avgSize(); ++j ){
				 f += fft.getFreq(i * 8 + j);
				 amp = (int) f;
				 if (f > highest){
					 highest = (int) f;
				 }
				 if(f > 0){
					 // The last j with f > 0 decides h. The int cast happens before the multiply:
					 // with height 768 and amp = highest/2, map gives 379, so h = 1895.
					 h = (int) map(amp, 0, highest, 0, height - 10)*fact;
				 }
			 }
		 }
		
		 // la position du point qui bouse au rythme de la musique
		 
		   
		 anchor = new Point3f(width/2 + random(100), height/2 + random(100), 0+h*2);
		 noStroke();

		 // dessine le premier ruban (rouge)
		 beginShape(QUAD_STRIP);           
		 
		 for (int i = 0; i < count; i++) {

			 if (i == 0) {
				 vel[i].sub(
						 anchor, pos[i]
								 );                                                           
			 } else {
				 vel[i].sub(pos[i - 1], pos[i]);
			 }                    
			 // The gain grows along the strip: 0.008 at i=0 and 0.24 at i=29. Tail joints
			 // therefore follow their neighbour more tightly.
			 vel[i].scale(0.08f * (0.1f * (i + 1)));
			 acl[i].add(vel[i]);                    
			 pos[i].add(acl[i]);  
			 fill(255, 0, 0, 200);                  // ajouter la couleur
			 
			 // Two vertices per joint give QUAD_STRIP the ribbon's width.
			 vertex(pos[i].x+20, pos[i].y+35, pos[i].z);
			 vertex(pos[i].x, pos[i].y, pos[i].z);

			 // Damping weakens along the strip: 0.95 at i=0 and 0.37 at i=29. The factor stays
			 // positive only while i ≤ 47.
			 acl[i].scale(0.95f - (0.02f * i));
		 }
		 endShape();

		 // la position du point qui bouse au rythme de la musique pour le deuxieme groupe des cercles
		 anchorbis = new Point3f(width/2 - random(100), height/2 - random(100),  0+h*3);

		 // dessine le deuxieme ruban (jaune)
		 beginShape(QUAD_STRIP);           
		 for (int i = 0; i < countbis; i++) {

			 if (i == 0) {
				 velbis[i].sub(anchorbis, posbis[i]);                                                           
			 } else {
				 velbis[i].sub(posbis[i - 1], posbis[i]);
			 }                    
			 velbis[i].scale(0.08f * (0.1f * (i + 1)));
			 aclbis[i].add(velbis[i]);                    
			 posbis[i].add(aclbis[i]);                    
			 fill(255,218,8,250);                       // ajouter la couleur
			 
			 vertex(posbis[i].x+10, posbis[i].y-10,posbis[i].z);
			 // With Width at 30, this offsets the vertex by (+80, −20).
			 vertex(posbis[i].x + Width + 50, posbis[i].y + Width-50, posbis[i].z);

			 aclbis[i].scale(0.95f - (0.02f * i));
		 }
		 endShape();
		  
	 }	

    	
	 // detection du rythme sur une entree audio
	 class BeatListener implements AudioListener
	 {
		 private BeatDetect beat;
		 private AudioInput source;

		 BeatListener(BeatDetect beat, AudioInput source)
		 {
			 this.source = source;
			 this.source.addListener(this);
			 this.beat = beat;
		 }

		 /**
		  * Analysis reads source.mix rather than the passed samples; both overloads behave the
		  * same.
		  */
		 public void samples(float[] samps) { synchronized (beat) { beat.detect(source.mix); } }

		 public void samples(float[] sampsL, float[] sampsR) { synchronized (beat) { beat.detect(source.mix); } }
	 }

	 public static void main(String[] args) 
	 {
		 // The last argument must match this class name so Processing can instantiate the sketch.
		 PApplet.main(new String[] { "--present","--window-color=#666666","--stop-color=#cccccc", "bossanovanewLast" }); 

	 }


}
