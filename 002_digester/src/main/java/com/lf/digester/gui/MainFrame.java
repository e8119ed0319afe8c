package com.lf.digester.gui;

import com.lf.commons.ui.WindowDesktop;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.ProgressView;
import com.lf.commons.ui.vfs.VfsManagerView;
import com.lf.digester.check.CheckMenu;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.generate.DigesterUnit;
import com.lf.digester.generate.GenerateMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

// **********************************************************************
// Class MainFrame
// **********************************************************************
/**
 * The main window: a desktop with the list of local files, the list of URLs and the progress of
 * the tasks.
 */
public class MainFrame extends JFrame
  {
    // **********************************************************************
    // Variables
    // **********************************************************************
    private final WindowDesktop workspace = new WindowDesktop();
    private final FileManagerView fileView;
    private final VfsManagerView urlView;
    private final ProgressView progressView = new ProgressView();
    private final UrlTypeDetector checkOptions = new UrlTypeDetector(workspace);
    private final DigesterUnit generateOptions = new DigesterUnit();

    // **********************************************************************
    // Constructors
    // **********************************************************************
    /**
     * Opens the lists on the directory.
     */
    public MainFrame(File directory)
      {
        super(MessageBundle.getInstance().getProductName() + " " + MessageBundle.getInstance().getProductInfo().getVersion());
        setIconImage(new ImageIcon(MainFrame.class.getResource("/com/lf/digester/resource/check_16.png")).getImage());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().add(workspace, BorderLayout.CENTER);
        setSize(new Dimension(1024, 720));
        fileView = new FileManagerView(directory);
        urlView = new VfsManagerView(directory.toURI().toString());
        workspace.addWindow(fileView, null, "FileManagerView", new Rectangle(0, 0, 480, 420));
        workspace.addWindow(urlView, null, "VfsManagerView", new Rectangle(490, 0, 480, 300));
        workspace.addWindow(progressView, null, "ProgressView", new Rectangle(0, 430, 970, 200));
        workspace.addWindow(checkOptions, checkOptions.getIcon(), DigesterConfig.UNIT_CHECK_OPTIONS, new Rectangle(490, 310, 300, 300));
        workspace.addWindow(generateOptions, null, DigesterConfig.UNIT_GENERATE_OPTIONS, new Rectangle(560, 40, 440, 560));
        DigesterConfig config = MessageBundle.getInstance().getConfig();
        config.register(DigesterConfig.UNIT_CHECK_OPTIONS, checkOptions);
        config.register(DigesterConfig.UNIT_GENERATE_OPTIONS, generateOptions);
        CheckMenu checkMenu = new CheckMenu(checkOptions);
        GenerateMenu generateMenu = new GenerateMenu(generateOptions);
        fileView.addMenuProvider(checkMenu);
        fileView.addMenuProvider(generateMenu);
        urlView.addMenuProvider(checkMenu);
        urlView.addMenuProvider(generateMenu);
      }

    // **********************************************************************
    // Public
    // **********************************************************************
    /** The desktop of the main window */
    public WindowDesktop getWorkspace()
      {
        return workspace;
      }

    public FileManagerView getFileView()
      {
        return fileView;
      }

    public VfsManagerView getUrlView()
      {
        return urlView;
      }
  }
