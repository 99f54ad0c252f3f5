import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class Aliens_1_2 extends PApplet {

// ----------------------------------------------------------------------- Structure générale

Nodes engine;
Nodes jeu;
Nodes aliens;
Nodes lasers;
Nodes gui;

// --------------------------------------------------------------- Données utiles à fusionner

PImage playerImage;
Player player; // vaisseau du joueur
PImage alienImage;
float alienRadius; // rayon des aliens

int topA; // moment du dernier envoi d'alien
int nowA; // moment maintenant
int intervalA; // intervalle entre deux envois d'aliens

PImage laserImage;
Tirs tirs;

int score = 0; // score

PImage fond; // fond du jeu
StartGame startgame; // bouton démarrage
ExitGame exitGame; // bouton quitter

boolean pauseInDraw = true; // pause de l'envoi d'aliens dans draw()

// ------------------------------------------------------ Méthodes internes du type "répétables"

public void setup() {

	// ----------------------------------------------------------- Structure générale

	engine = new Nodes(); // structure globale
	jeu = new Nodes(); // structure dédiée au jeu uniquement
	aliens = new Nodes(); // arbre dédié aux aliens
	lasers = new Nodes(); // arbre des lasers
	gui = new Nodes(); // arbre du gui

	engine.add(jeu); // on ajoute le jeu à la structure globale
	jeu.add(aliens); // on y ajoute l'arbre des aliens
	jeu.add(lasers); // arbre des lasers
	engine.add(gui); // ajout du gui à l'engine

	// on bloque au départ l'arbre jeu, qui ne doit pas tourner avant le démarrage
	jeu.pause=true;

	// --------------------------------------- Données utiles

	playerImage = loadImage("playerShip.png");
	player = new Player(0, height-50, 20, playerImage);
	player.scale = 0.5f;
	jeu.add(player); // on l'ajoute au jeu

	alienRadius = 20;
	alienImage = loadImage("spaceShip.png");
	topA = 0; // initialise le top de départ
	intervalA = 500; // intervalle entre deux envois de vaisseaux
	nowA = 0;

	laserImage = loadImage("laser.png");
	tirs = new Tirs(); // déclare le gestionnaire de tirs
	jeu.add(tirs); // l'ajoute à l'arbre jeu
	
	jeu.add(new AlienBoum(aliens, lasers)); // collision entre les aliens et les lasers

	// ---------------------------------------- Fond d'écran

	pglobal.font = createFont("ZeroCool.ttf", 32);
	textFont(pglobal.font);

	fond = loadImage("fond.png");
	// background() with an image requires it to match the window size exactly.
	fond.resize(width, height); // force à s'adapter à la taille actuelle de la fenêtre

	// Bouton de gestion Debug ON-OFF

	gui.add(new boutonCollisions(10, 20, 220, 30, "Formes de collisions"));

	// ------------------------------- Boutons

	startgame = new StartGame(width/2-50, height/3, 120, 30, "Démarrer");
	gui.add(startgame);
	exitGame = new ExitGame(width/2-40, height/3+70, 100, 30, "Quitter");
	gui.add(exitGame);
}

public void draw() {

	background(fond);

	// ----------------------------------------------------- Ajout régulier d'aliens

	if (!pauseInDraw) {

		// le moment présent
		nowA = millis();

		// The comparison is strict and at most one alien is added per frame. With topA at 12000
		// and intervalA at 500, the next alien comes on the first frame after 12500 ms.
		if (nowA-topA > intervalA) { // si le temps est dépassé : ajout d'un alien
			topA = nowA; // relance le top
			aliens.add(new Alien(random(width), -50, alienRadius, alienImage, player));
		}
	}

	// ------------------------------------------------------ Opération leader sur l'arbre

	engine.run(); // déclenche tout l'arbre engine

	println(aliens.nodes.length);
	
	// -------------------------------------- Autres

	fill(255);
	textSize(30);
	text("Score : " + score, width-180, 30);
}

// ---------------------------------------------------------------------- Joueur

class Player extends SpriteImage {

	Player(float x, float y, float r, PImage i) {
		super(x, y, r, i);
	}

	public void run() {
		x = mouseX;
		// Keeps the whole scaled image on screen. With a 100 px wide image and scale 0.5, x stays
		// between 25 and width-25.
		if (x < (image.width*scale)/2) x = (image.width*scale)/2;
		if (x > width-(image.width*scale)/2) x = width-(image.width*scale)/2;
		super.run();
	}
}

// ----------------------------------------------------------------------- Tirs

class Tirs extends Node { // déclare le node dédié aux tirs

	// on indique qu'une action doit se faire au premier run
	boolean toInit = true;
	// si on arrête le tir car on est mort
	boolean goTir = true;

	public void run() {
		// Registration waits for the first run, so tirs only hears clicks once jeu has been
		// unpaused.
		if (toInit) {
			events.listeningClicEvents(this); // écoute les clics
			toInit = false; // fait ça une fois pour toute
		}
	}

	public void clicEvent(float mx, float my) { // la méthode executée sur clic
		if (goTir) {
			SpriteImage laser = new SpriteImage(player.x, player.y, 10, laserImage);
			laser.vy = -10; // le laser part tout seul pour aller devant lui
			lasers.add(laser);
		}
		else goTir = true;
	}
}

// ----------------------------------------------------------------------- Alien

class Alien extends SpriteImage {

	// on fait référence au player pour les collisions
	SpriteImage player;

	Alien(float X, float Y, float R, PImage I, SpriteImage PL) {
		super(X, Y, R, I);
		vy = 10;
		scale = 0.5f;
		player = PL;
	}

	public void run() {

		// Aliens start at y -50 and move 10 per frame. They are removed once 100 px below the
		// window.
		if (y > height+100) {
			toRemove=true;
		}
		if (collide(player)) {
			// jeu is already running this frame, so pausing it only takes effect on the next one.
			// The player and lasers come later in jeu, so they are paused directly to keep them
			// from being drawn now.
			player.pause=true;
			toRemove=true;
			pauseInDraw = true;
			jeu.pause = true;
			startgame.pause=false;
			exitGame.pause = false;
			// Replacing the array, rather than flagging each alien, ends the aliens loop in
			// Nodes.run for this frame, so no other alien runs after the hit.
			aliens.nodes = new Node[0]; // clear the array
			lasers.pause = true; // pause les lasers
			lasers.nodes = new Node[0]; // efface les lasers
			// Click listeners fire in registration order, and the buttons registered before tirs.
			// The click on "Démarrer" therefore reaches tirs after the restart, and this flag
			// swallows that one click (or whichever comes next) instead of firing a laser.
			tirs.goTir = false;
		}

		super.run();
	}
}

// ---------------------------------------------------------------------- Collision entre lasers et aliens

class AlienBoum extends Collisions {

	AlienBoum(Nodes a, Nodes b) {
		super(a, b);
	}

	public void action(Area2D a1, Area2D a2) {
		// Flagging both stops Collisions from pairing either of them again, so each hit scores 10
		// only once.
		a1.toRemove=true;
		a2.toRemove=true;
		score = score+10;
	}
}

// ------------------------------------------------------------ Button spécial pour le debug qui passe à ON/OFF

class boutonCollisions extends Button {

	boutonCollisions(float x, float y, float dx, float dy, String t) {
		super(x, y, dx, dy, t);
	}

	public void action() {
		// Debug mode also draws collision circles in Area2D.run and makes the default Node methods
		// stop the sketch.
		if (pglobal.debug) {
			pglobal.debug = false;
		}
		else {
			pglobal.debug = true;
		}
	}
}

// -------------------------------------------------------------------------------- Démarrer le jeu !

class StartGame extends Button {

	StartGame(float x, float y, float dx, float dy, String t) {
		super(x, y, dx, dy, t);
	}

	public void action() {
		jeu.pause=false;
		pause = true;
		exitGame.pause = true;
		topA = millis(); // bien remettre le topA pour éviter qu'il ait passé plusieurs fois au début
		pauseInDraw = false;
		lasers.pause = false;
		score = 0;
		player.pause = false;
	}
}

// -------------------------------------------------------- Quitter le jeu

class ExitGame extends Button {

	ExitGame(float x, float y, float dx, float dy, String t) {
		super(x, y, dx, dy, t);
	}

	public void action() {
		exit();
	}
}

// --------------------------------------------------------------------- Classe d'explosion
// sprite animé à partir d'une suite d'images

class Explosion extends SpriteImage {
	PImage[] images = new PImage[0]; // c'est le tableau d'images qui s'anime !
	int index = 0;

	Explosion(float x, float y, float r, PImage i) {
		super(x, y, r, i);
	}
	public void addImage(PImage i) {
		images = (PImage[]) append(images, i);
	}

	public void run() {
		// With no images added, the constructor image is kept. Once index passes the end, the
		// animation starts again from the first image.
		if (index >= images.length) {
			index = 0;
		}
		if (index < images.length) {
			image = images[index];
		}
		super.run();
		index++;
	}
}

// -------------------------------------------- Paramètres globaux

// Le P indique qu'il s'agit non plus d'un PApplet, mais d'un paramètre général du projet

class PGlobal {
	boolean debug = false;
	PFont font;
	int theTextSize = 18;
}

PGlobal pglobal = new PGlobal();

// ------------------------------------------------------------- Manipulation des évènements du jeu

class Events {

	// nodes qui écoutent les clics (ajoutés à leur premier run())
	Node[] clicEvents = new Node[0];

	// Ajout des nodes qui gèrent les clics
	public void listeningClicEvents (Node node) {
		clicEvents = (Node[]) append(clicEvents, node);
	}

	// déclenche clicEvent chez chaque node
	public void clicEvent(float mx, float my) {
		if (pglobal.debug) println("clicEvent !");
		if (clicEvents.length != 0) {
			// Listeners are called in the order they registered.
			for (int i=0; i<clicEvents.length; i++) {
				clicEvents[i].clicEvent(mx, my);
			}
		}
	}
}

// instancie la classe Events
Events events = new Events();

// modifie la méthode globale qui exécute un événement quand on clique quelque part
public void mousePressed() {
	// executer une méthode chez chaque node qui écoute les clics en déclenchant clicEvent()
	events.clicEvent(mouseX, mouseY);
}

// ------------------------------------------------------ Node de base

class Node {
	// interrupteurs booléens par défaut, communs à tous les Nodes
	boolean toRemove = false;
	boolean pause = false;

	/**
	 * This default only stops the sketch in debug mode. Otherwise it does nothing.
	 */
	public void run() {
		if (pglobal.debug) {
			println("Méthode run() appelée sur Node : non redéfinie !");
			exit(); // stoppe tout !
		}
	}

	public void clicEvent(float mx, float my) {
		if (pglobal.debug) {
			println("Méthode runClic("+mx+","+my+") appelée sur Node : non redéfinie !");
			exit(); // stoppe tout !
		}
	}
}

class Nodes extends Node {

	Node[] nodes = new Node[0];

	public void add(Node node) {
		nodes = (Node[]) append(nodes, node);
	}

	public void run() {
		if (!pause) {
			// si la taille du tableau de niveau courant dépasse dix cases, on peut enlever les nodes qui sont marquées toRemove
			if (nodes.length > 10) {
				// Compaction only happens above ten entries. Smaller arrays keep their flagged
				// nodes, which the loop below skips. For example, 11 nodes with 3 flagged leave 8.
				Node[] nodes2 = nodes;

				nodes = new Node[0];

				for (int i=0; i<nodes2.length; i++) {
					if (!nodes2[i].toRemove) {
						nodes = (Node[]) append(nodes, nodes2[i]);
					}
				}
			}

			// si le tableau n'est pas vide, on lance run() sur chaque node
			if (nodes.length != 0) {
				// The length and element are read again on each pass, so when a child replaces
				// this array, as Alien does on game over, the loop stops at the new length.
				for (int i=0; i<nodes.length; i++) {
					if (!nodes[i].toRemove) {
						nodes[i].run();
					}
				}
			}
		}
	}
}

// ---------------------------------------------------------------------- Node 2D

class Node2D extends Node {
	float x,y;

	Node2D(float x, float y) {
		this.x=x; this.y=y;
	}
}

// ---------------------------------------------------------------------- Area 2D

class Area2D extends Node2D {
	float shapeRadius;

	Area2D(float x, float y) {
		super(x, y);
		shapeRadius=20;
	}

	Area2D(float x, float y, float shapeRadius) { // constructeur avec choix de radius
		super(x, y);
		this.shapeRadius = shapeRadius;
	}

	public boolean collide(Area2D a) {
		// The test is inclusive. Two radius-20 sprites collide when their centers are 40 or less
		// apart.
		if (dist(x,y,a.x,a.y)<=shapeRadius+a.shapeRadius) {
			return true;
		}
		else return false;
	}

	public void run() {
		if (!pause) {

			display();

			if (pglobal.debug) { // Mode Debug pour afficher les formes de collisions
				noFill();
				stroke(255);
				circle(x,y,2*shapeRadius);
			}
		}
	}

	public void display() {}
}

// ---------------------------------------------------------------------- Sprite 2D

class Sprite2D extends Area2D {
	float vx = 0, vy = 0;

	Sprite2D(float x, float y) {
		super(x, y);
		// héritage classique de la classe mère Area 2D
	}

	Sprite2D(float x, float y, float shapeRadius) {
		super(x, y, shapeRadius);
		// même constructeur que Area2D mais adapté aussi pour un rayon choisi
	}

	public void run() {
		// Position changes even when pause is set. Pause only stops drawing in Area2D.run.
		x+=vx; y+=vy; // déplacement par translation de vitesses par défaut à 0 ou de vitesses définies
		super.run(); // Area2D
	}
}

// ----------------------------------------------------------------------------- Button

class Button extends Node2D {
	float dx, dy; // largeur et hauteur
	int baseColor = color(57, 99, 170); // Définition globale des deux couleurs du bouton
	int overColor = color(174, 90, 193); // (bleu et violet)
	String textButton; // texte associé au bouton
	boolean toInit = true; // permet d'initialiser (ajouter à l'array clicEvent le paramètre this de la classe Button)

	Button(float x, float y, float dx, float dy, String t) {
		super(x, y);
		this.dx = dx;
		this.dy = dy;
		textButton = t;
	}

	public boolean mOver(float mx, float my) { // retourne la valeur de mouse over (survol) sur le bouton
		if ((mx >= x && mx <= x+dx) && (my >= y && my <= y+dy)) {
			return true;
		}
		else return false;
	}

	public void display() {

		// display() ends in CENTER mode for the text. Resetting to CORNER here keeps the rectangle
		// drawn from its top-left corner on every frame.
		rectMode(CORNER); // applique le display, paramètre du rectMode par défaut

		// --------------------------------------------------------------------- display du bouton

		if (mOver(mouseX, mouseY)) { // Si la souris se trouve au-dessus du bouton, remplacer la couleur simple par overColor
			fill(overColor);
		}
		else fill(baseColor);

		noStroke(); // sans contours
		rect(x, y, dx, dy); // rectangle de base
		textAlign(CENTER, CENTER); // position du texte
		fill(0);
		textSize(pglobal.theTextSize);

		// ---------------------------------------------------------------------- Texte dans le bouton

		rectMode(CENTER); // mode adapté pour placer le texte au centre
		text(textButton, x+dx/2, y+dy/2, dx, dy);
		// texte centré sur le rectangle, paramètres avec les valeurs possibles de la hauteur et largeur du rectangle
	}

	public void run() { // Button est simplement un Node2D

		// Registration happens before the pause check, so the button registers even while paused,
		// once its gui tree first runs.
		if (toInit) { // permet d'ajouter à la liste clicEvents (utilisé dans events) ce node du bouton
			events.listeningClicEvents(this);
			toInit=false;
		}

		if (!pause) {
			display();
		}

	}

	// ------------------------------- Redéfinissable quand on crée un bouton

	public void clicEvent(float mx, float my) {
		if (!pause && mOver(mx, my)) { // déclenche action, sauf si le bouton est caché
			action();
		}
	}

	/**
	 * Unlike Node, this always exits, so every button must override action().
	 */
	public void action() {
		println("Méthode action() dans Button non redéfinie !");
		exit();
	}
}

// ------------------------------------------------------ Classe Simple pour mettre une image

class SpriteImage extends Sprite2D {
	PImage image;
	float scale;

	SpriteImage(float x, float y, float shapeRadius, PImage image) {
		super(x, y, shapeRadius);
		this.image = image;
		scale = 1;
	}

	public void display() {
		// Centered drawing puts the image center at (x, y), the same point the collision circle
		// uses.
		imageMode(CENTER);
		image(image, x, y, image.width*scale, image.height*scale);
	}
}

// ----------------------------------------------------------------------- Collision

class Collisions extends Node {

	Nodes nodes1, nodes2;

	Collisions(Nodes n1, Nodes n2) {
		nodes1 = n1;
		nodes2 = n2;
	}

	/**
	 * Every node in both trees must be an Area2D or the cast fails. There is no pause check here,
	 * so this runs whenever its parent does.
	 */
	public void run() {
		for (int i=0; i<nodes1.nodes.length; i++) {
			Area2D n1 = (Area2D)nodes1.nodes[i];
			for (int j=0; j<nodes2.nodes.length; j++) {
				Area2D n2 = (Area2D)nodes2.nodes[j];

				// n1 & n2 sont Area2D et peuvent être comparés !

				// si la collision ne comporte pas d'éléments à supprimer : utilise la collision
				if (!n1.toRemove && !n2.toRemove) {
					if (n1.collide(n2)) {
						action(n1, n2);
					}
				}
			}
		}
	}

	// ------------------------------- Redéfinissable quand on crée une collision

	public void action(Area2D a1, Area2D a2) {
		// Always exits, so every collision pair must override action().
		println("action() dans Collisions non redéfini !");
		exit();
	}
}

// ----------------------------------------------------------------------- Paramètres
public void settings() {
	// Processing only accepts fullScreen() and noSmooth() in settings(), before the window exists.
	fullScreen();

	// Pour éviter les effets d'anti-aliasing (colorisation de pixels autour d'un élément pour le lisser)
	noSmooth();
}

// ------------------------------------------------------------------------------------------------------------------------------------------------ Lancement
public static void main(String[] passedArgs) {
	String[] appletArgs = new String[] { "Aliens_1_2" };
	if (passedArgs != null) {
		PApplet.main(concat(appletArgs, passedArgs));
	} else {
		PApplet.main(appletArgs);
	}
}
}
