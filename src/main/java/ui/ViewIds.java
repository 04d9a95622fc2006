/*
 * Gives the screens short aliases for the ids of their layouts, grouped by screen, so code can
 * write ViewIds.name instead of R.id.name. Each field holds the generated id of the same name and
 * nothing else, and the class cannot be instantiated. Because the values come from R, a layout
 * that stops declaring one of these names makes R.id lose it and this class stop compiling, so the
 * break shows up at build time.
 */
package ui;

import com.briteria.interviewer.R;

/**
 * The view ids the screens look up by name. Each constant is the R.id of the same name, declared by
 * the layout of the screen that uses it.
 */
public final class ViewIds {
    // fragment_question (InterviewScreen)
    public static final int buttonStart = R.id.buttonStart;
    /**
     * The ids are plain ints, so findViewById with one of them on a layout from another group
     * returns null unless that layout happens to declare the same name; keep each constant with
     * the screen it is grouped under.
     */
    public static final int checkBoxFirst = R.id.checkBoxFirst;
    public static final int checkBoxSecond = R.id.checkBoxSecond;
    public static final int checkBoxThird = R.id.checkBoxThird;
    public static final int textIntroduce = R.id.textIntroduce;
    public static final int layoutIntroduce = R.id.layoutIntroduce;
    public static final int textQuestion = R.id.textQuestion;
    public static final int textQuestionInfo = R.id.textQuestionInfo;
    public static final int topicCircle = R.id.topicCircle;
    public static final int backwards = R.id.backwards;

    // fragment_serialinput (SerialInputFragment)
    public static final int inputSerial = R.id.inputSerial;
    /**
     * The seven serial-input ids; renaming one in fragment_serialinput needs the same rename here,
     * or the build fails on the missing R.id field.
     */
    public static final int submitButton = R.id.submitButton;
    public static final int rootLayout = R.id.rootLayout;
    public static final int resetText = R.id.resetText;
    public static final int logoImage = R.id.logoImage;
    public static final int websiteText = R.id.websiteText;
    public static final int tipText = R.id.tipText;

    // activity_main (MainActivity)
    public static final int progressBar = R.id.progressBar;

    // fragment_setting (MaskCheckFragment)
    public static final int captureButton = R.id.captureButton;
    /**
     * Ten ids from fragment_setting. The order of fields carries no meaning, since each value is
     * taken from R and not from its position.
     */
    public static final int camera = R.id.camera;
    public static final int confirmButton = R.id.confirmButton;
    public static final int statusText = R.id.statusText;
    public static final int faceFrame = R.id.faceFrame;
    public static final int volumeText = R.id.volumeText;
    public static final int volumeBar = R.id.volumeBar;
    public static final int toggleButton = R.id.toggleButton;
    public static final int longPressButton = R.id.longPressButton;
    public static final int orientationText = R.id.orientationText;

    // fragment_extraagreement (ExtraAgreementFragment)
    public static final int agreementText = R.id.agreementText;
    /**
     * The text and two buttons of the agreement screen; both buttons are looked up by id, so each
     * must stay distinct in that layout.
     */
    public static final int agreeButton = R.id.agreeButton;
    public static final int disagreeButton = R.id.disagreeButton;

    // fragment_jobdescription (JobDescriptionFragment)
    public static final int agreeCheckBox = R.id.agreeCheckBox;
    /**
     * The three policy links, header, banner, description, overlay and continue button of
     * fragment_jobdescription.
     */
    public static final int termsOfUseLink = R.id.termsOfUseLink;
    public static final int acceptableUseLink = R.id.acceptableUseLink;
    public static final int privacyPolicyLink = R.id.privacyPolicyLink;
    public static final int headerImage = R.id.headerImage;
    public static final int headerTitle = R.id.headerTitle;
    public static final int headerSubtitle = R.id.headerSubtitle;
    public static final int bannerImage = R.id.bannerImage;
    public static final int descriptionText = R.id.descriptionText;
    public static final int overlayContainer = R.id.overlayContainer;
    public static final int continueButton = R.id.continueButton;

    // fragment_permission (PermissionFragment)
    public static final int cameraButton = R.id.cameraButton;
    /**
     * A button and a check view each for camera and microphone.
     */
    public static final int cameraCheck = R.id.cameraCheck;
    public static final int microphoneButton = R.id.microphoneButton;
    public static final int microphoneCheck = R.id.microphoneCheck;

    /**
     * Private and empty, so the class is only a holder of constants.
     */
    private ViewIds() {
    }
}
