// The app's backend on this machine: parse-server from npm on the PostgreSQL cluster that start.sh
// runs, with the app's cloud functions, an email stand-in that logs each mail, and the catalogue.
const { ParseServer } = require('parse-server');
const loadCatalogue = require('./cloud/catalogue');

const serverURL = 'http://localhost:1337/parse';

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI,
  appId: 'weltenix',
  clientKey: 'weltenix-client-key',
  masterKey: 'weltenix-master-key',
  serverURL,
  publicServerURL: serverURL,
  appName: 'Weltenix',
  port: 1337,
  mountPath: '/parse',
  cloud: __dirname + '/cloud/main.js',
  allowClientClassCreation: true,
  emailAdapter: {
    sendMail: mail => console.log(`mail to ${mail.to}: ${mail.subject}\n${mail.text}`),
  },
}).then(loadCatalogue);
